/*
 * Hosts a side-drawer menu whose rows open other screens, and hands Bluetooth GATT broadcasts to
 * Definition's static helpers. onCreate inflates the layout, wires the button that opens the
 * drawer, fills the drawer from Definition.name and Definition.imageids, then calls the inherited
 * bindingservice. Between onResume and onPause it listens on Definition's GATT filter and installs
 * itself as Definition.callSOS. onDestroy gives that slot back and unbinds serConn. The bound
 * bleService supplies the services once a device reports them discovered.
 */
package com.jalmefen.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorlator.dome.DorlaTor;
import com.bluetooth.activity.MainActivity;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.ICallSOS;
import com.bluetooth.yoursettings.Oneself;
import com.torverex.demo.Yonghu;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通过蓝牙搜索到 蓝牙设备
 */
public class JalmeFenLianJieChengGong extends MyUtils implements ICallSOS {
	private ImageView imgtanchuang;

	// 侧滑代码
	private DrawerLayout drawerLayout;
	private ListView lv_leftmenu;
	// 判断监听事件
	private boolean menuState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jalmefen_shebei_lianjiechenggong);
		init();
		sideslip();
		bindingservice();
	}

	private void init() {

		imgtanchuang = (ImageView) findViewById(R.id.tanchuang);

		imgtanchuang.setOnClickListener(new tanchuang());

	}

	private void sideslip() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
		lv_leftmenu = (ListView) findViewById(R.id.lv);

		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		// Loops over Definition.name, so Definition.imageids must have at least as many entries or
		// the lookup runs past its end.
		for (int i = 0; i < Definition.name.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("head", Definition.imageids[i]);
			listem.put("name", this.getResources().getString(Definition.name[i]));
			listems.add(listem);
		}

		// 新建适配器
		SimpleAdapter simplead = new SimpleAdapter(JalmeFenLianJieChengGong.this, listems, R.layout.user,
				new String[] { "name", "head" }, new int[] { R.id.name, R.id.head });
		// 绑定适配器
		lv_leftmenu.setAdapter(simplead);

		// Positions follow the order of Definition.name. Positions 0, 1, 2, 4 and 5 open another
		// screen and finish this one, 3 only shows a toast and keeps this screen, and any other
		// position does nothing.
		lv_leftmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One Intent is reused for every click; setClass replaces its target each time, so
			// earlier clicks leave no stale target.
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 在这里跳转页面
				if (position == 0) {
					intent.setClass(JalmeFenLianJieChengGong.this, Yonghu.class);
					JalmeFenLianJieChengGong.this.startActivity(intent);
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					// Finishing after startActivity drops this screen from the back stack, so Back
					// from the new screen does not return here.
					finish();

				} else if (position == 1) {
					intent.setClass(JalmeFenLianJieChengGong.this, Oneself.class);
					JalmeFenLianJieChengGong.this.startActivity(intent);
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					finish();
				} else if (position == 2) {
					intent.setClass(JalmeFenLianJieChengGong.this, MainActivity.class);
					JalmeFenLianJieChengGong.this.startActivity(intent);
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					finish();
				} else if (position == 3) {
					// This row opens nothing: it closes the drawer and shows a short toast while
					// this activity stays open.
					Toast.makeText(getApplicationContext(), "官方商城", Toast.LENGTH_SHORT).show();
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
				} else if (position == 4) {
					intent.setClass(JalmeFenLianJieChengGong.this, Disabled.class);
					JalmeFenLianJieChengGong.this.startActivity(intent);
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					finish();
				} else if (position == 5) {
					// 帮助页面
					intent.setClass(JalmeFenLianJieChengGong.this, DorlaTor.class);
					JalmeFenLianJieChengGong.this.startActivity(intent);
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					finish();
				}

			}

		});
	}

	// 点击事件
	class tanchuang implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// 侧滑代码的点击事件
			drawerLayout.openDrawer(lv_leftmenu);
			menuState = true;

		}

	}

	protected void onResume() {
		super.onResume();
		// While this screen is in front an SOS is handled by call() below.
		Definition.callSOS = this;
		// phoneState is 0 while this screen is resumed and is set back to 1 in onPause.
		Definition.phoneState = 0;
		// Registered here and unregistered in onPause, so broadcasts are handled only while in
		// front; these calls must stay paired, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());

	}

	protected void onPause() {
		super.onPause();
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes this activity to Definition.releaseSOS, the counterpart of the callSOS assignment
		// made in onResume.
		Definition.releaseSOS(this);
		unbindService(serConn);
		// Cleared after unbinding; the services-discovered branch of the receiver reads
		// bleService.
		bleService = null;
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connected broadcasts match here and do nothing, so they reach none of the later
			// branches.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Definition.flag lets one disconnect be reported through AddressState, then
				// clears it; later disconnects are skipped until the flag is set again.
				if (Definition.flag) {
					Definition.AddressState(JalmeFenLianJieChengGong.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Definition definition = new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// Cleared first so the characteristics are refilled from the services bleService
				// reports now instead of being appended to the old ones.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				// Passes the device address carried in the broadcast extra to
				// Definition.LookingPhone.
				Definition.LookingPhone(JalmeFenLianJieChengGong.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	public void call() {
		// Invoked through the ICallSOS slot set in onResume; the work itself is delegated to
		// Definition.callSOS.
		Definition.callSOS(this);
	}
}
