/*
 * Main screen that lists the stored Bluetooth devices in a grid and offers a side drawer menu.
 * Tapping a device opens JalvaRo or RalteRio depending on its connect value, and the add button
 * opens SelleTroKaiShi. jup records how the screen is being left: onPause finishes the activity
 * unless jup is 2, which only the add button and grid taps set. Each resume reloads the grid and
 * sets Definition.flag again, and GATT broadcasts refresh the grid while the screen is in front.
 */
package com.torverex.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorlator.dome.DorlaTor;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.ICallSOS;
import com.selletro.demo.SelleTroKaiShi;
import com.jalvaro.demo.JalvaRo;
import com.ralterio.demo.RalteRio;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Yonghu extends MyUtils implements ICallSOS{
	private ImageView selletro, imgtanchuang;
	private GridView gridView;
	private DrawerLayout drawerLayout;
	private ListView lv_leftmenu;
	private boolean menuState = true;
	private BlueDevice blueDevice;
	private BlueDeviceService blueDeviceService=new BlueDeviceService(this);
	/**
	 * 0 at start, 1 after a drawer row, 2 after a grid tap or the add button. onResume does not
	 * reset it, so after returning from a jup-2 screen the next pause still keeps the activity.
	 */
	private int jup=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yonghu);
		init();
		adapter();
		sideslip();
		//开启服务
		bindingservice();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 点击侧滑菜单
	class tanchuang implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 打开侧滑菜单
			drawerLayout.openDrawer(lv_leftmenu);
			// menuState is false while the drawer is open and true once closed.
			menuState = false;
		}

	}

	// 增加设备按钮
	class selletro implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			intent.setClass(Yonghu.this, SelleTroKaiShi.class);
			startActivity(intent);
			// jup 2 keeps this activity alive when onPause runs as the new screen opens.
			jup = 2;
		}
	}

	// 初始化控件
	private void init() {
		selletro = (ImageView) findViewById(R.id.selletro);
		imgtanchuang = (ImageView) findViewById(R.id.tanchuang);
		selletro.setOnClickListener(new selletro());
		imgtanchuang.setOnClickListener(new tanchuang());
		gridView = (GridView) findViewById(R.id.MainActivityGrid);
	}

	// 显示设备
	private void adapter() {
		// Reloads the devices and attaches a new adapter on each call; listDevice is final, so the
		// click listener reads the same snapshot the grid shows.
		final List<BlueDevice> listDevice = blueDeviceService.allBlueDevice();
		gridView.setAdapter(new YongHuAdapter(this, listDevice));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Set to 2 on every tap, including a connect value other than 0, 1 or 2 that opens
				// nothing.
				jup = 2;
				// States 0 and 2 open JalvaRo with "state" "0" or "2". State 1 opens
				// RalteRio. Each passes the MAC as "address".
				if (listDevice.get(position).getConnect() == 0
						|| listDevice.get(position).getConnect() == 2) {
					Bundle bundle = new Bundle();
					bundle.putString("address",
							listDevice.get(position).getMacAddress());
					if (listDevice.get(position).getConnect() == 0) {
						bundle.putString("state", "0");
					} else if (listDevice.get(position).getConnect() == 2) {
						bundle.putString("state", "2");
					}
					intent.putExtras(bundle);
					intent.setClass(Yonghu.this, JalvaRo.class);
					startActivity(intent);

				} else if (listDevice.get(position).getConnect() == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("address",
							listDevice.get(position).getMacAddress());
					intent.putExtras(bundle);
					intent.setClass(Yonghu.this, RalteRio.class);
					startActivity(intent);
				}
			}
		});
	}

	// 设置侧滑页面
	private void sideslip() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
		lv_leftmenu = (ListView) findViewById(R.id.lv);
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		// One row per Definition.name entry, so imageids must be at least as long. Row 0 closes
		// the drawer, row 1 exits, row 2 opens Disabled, and row 3 opens DorlaTor.
		for (int i = 0; i < Definition.name.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("head", Definition.imageids[i]);
			listem.put("name", getResources().getString(Definition.name[i]));
			listems.add(listem);
		}
		SimpleAdapter simplead = new SimpleAdapter(this, listems,
				R.layout.user, new String[] { "name", "head" }, new int[] {
						R.id.name, R.id.head });
		lv_leftmenu.setAdapter(simplead);

		// 侧滑页面点击事件
		lv_leftmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row 0 only closes the drawer; rows 1 to 3 set jup to 1, so onPause finishes this
				// activity even when another screen opens.
				if (position == 0) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
				} else if (position == 1) {
					jup = 1;
					finish();
				} else if (position == 2) {
					intent.setClass(Yonghu.this, Disabled.class);
					startActivity(intent);
					jup = 1;
				} else if (position == 3) {
					intent.setClass(Yonghu.this, DorlaTor.class);
					startActivity(intent);
					jup = 1;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Becomes the SOS target, zeroes Definition.Time and sets Definition.flag so the next
		// disconnect broadcast is reported again.
		Definition.callSOS=this;
		Definition.Time = 0;
		Definition.flag = true;
		Definition.phoneState=0;
		// Reloading here shows connect values that changed while another screen was in front.
		adapter();
		// Paired with unregisterReceiver in onPause, so broadcasts arrive only while resumed.
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	protected void onPause() {
		super.onPause();
		Definition.phoneState=1;
		unregisterReceiver(myBroadCastReceiver);
		// The drawer is closed on leaving, and menuState is reset to match.
		drawerLayout.closeDrawer(lv_leftmenu);
		menuState = true;
		// After a grid tap jup is 2 and the activity stays; after a drawer row it is 1, and from
		// the start it is 0, so the activity finishes.
		if (jup != 2) {
			finish();
		}
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// AddressState runs only for the first disconnect after a resume, but the grid is
				// reloaded on every disconnect.
				if (Definition.flag) {
					Definition.AddressState(Yonghu.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
				adapter();
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// ConnectionStatus runs before adapter() reloads the grid, and
				// mGattCharacteristics is emptied before displayGattServices reads the services
				// from bleService.
				Definition definition = new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				adapter();
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(Yonghu.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SOS target and unbinds the service connection made by bindingservice in
		// onCreate.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	}
	@Override
	public void call() {
		Definition.callSOS(this);
	}
}
