/*
 * Lists saved Bluetooth devices, lets the user pick one, connects to it, then opens
 * JalmeFenSheBeiSaoMiao with the chosen address and name. A row click shows a waiting dialog, arms
 * a 15-second timeout and calls directly. That method jumps at once when Definition.gattMap
 * already holds the address, or else asks bleService to connect. A later services-discovered
 * broadcast for the selected address then triggers jump. If the timeout fires first, the waiting
 * dialog is replaced by a failure dialog that closes itself one second later.
 */
package com.jalmefen.demo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class JalmeFenSheBei extends MyUtils implements ICallSOS {
	private RelativeLayout exitRl;
	private ListView listView;
	public String defaultsum;
	/**
	 * Built during field initialisation with this activity as its context, before onCreate runs.
	 */
	private BlueDeviceService blueDeviceService = new BlueDeviceService(
			this);
	private BluetoothManager bluetoothManager;
	private BlueDevice blueDevice;
	private BluetoothAdapter bluetoothAdapter;
	private CustomDialog customDialog_con;// 连接弹窗对象
	private CustomDialog customDialog_failure;// 连接失败弹窗

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jalmefen_shebei);
		init();
		shipeiqi();
		bindingservice();
		// Runs after the views and list are set up; on a device without BLE or without an adapter
		// the activity is finished.
		initData();
	}

	private void init() {
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		listView = (ListView) findViewById(R.id.listview);
		exitRl.setOnClickListener(new ImgFanHui());

	}

	private void initData() {
		// finish only schedules closing; the method still goes on to fetch the manager and
		// adapter.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
		}
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			finish();
		}
	}

	/**
	 * Read by jump for the name it forwards; it is the first listed row until a row is clicked.
	 */
	private BlueDevice currentDevice;
	/**
	 * Lists saved devices whose connect value is not 2. The first one becomes the default
	 * selection; with none, defaultsum and currentDevice stay null and no row is checked.
	 */
	private void shipeiqi() {
		List<BlueDevice> allDevices = blueDeviceService.allBlueDevice();
		final List<BlueDevice> listDevice = new ArrayList<BlueDevice>();
		for(int i=0; i<allDevices.size(); i++){
			if(allDevices.get(i).getConnect() != 2){
				listDevice.add(allDevices.get(i));
			}
		}
		if(listDevice.size() > 0){
			defaultsum = listDevice.get(0).getMacAddress(); 
			currentDevice = listDevice.get(0);
		}

		// The adapter keeps the same listDevice list, so positions in the click handler match the
		// drawn rows.
		final JalmeFenSheBeiAdapter adapter = new JalmeFenSheBeiAdapter(
				this, defaultsum, listDevice);
		listView.setAdapter(adapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.notifyDataSetChanged();
				// The clicked row's address becomes the selection used by directly, jump and the
				// services-discovered check.
				defaultsum = listDevice.get(position).getMacAddress();
				adapter.setDefaultsum(defaultsum);

				currentDevice = listDevice.get(position);
				// The dialog cannot be cancelled by the user; only jump or the timeout runnable
				// dismiss it.
				customDialog_con = new CustomDialog(JalmeFenSheBei.this, R.layout.dialog_statement, R.style.DialogTheme);
				customDialog_con.setCancelable(false);
				customDialog_con.show();

				directly(defaultsum);
			}
		});
	}

	private Handler handler = new Handler();
	private void directly(String address) {
		Log.v("1111111111111",
				Definition.gattMap.containsKey(address)
				+ "====进入连接 以前连接过得设备");
		
		// The timeout is posted before the check, even when jump runs straight away. jump removes
		// it because the waiting dialog is still showing. If bleService is null, nothing else
		// happens and the failure dialog appears after 15 seconds.
		handler.postDelayed(runnable, 15000);
		if (bleService != null) {
			// The size tests always hold or always fail, so the branch depends only on
			// gattMap.containsKey(address). A known address jumps at once, and any other is passed
			// to bleService.connect.
			if (Definition.gattMap.size() < 0
					|| (Definition.gattMap.size() >= 0 && Definition.gattMap
							.containsKey(address))) {
				jump();
			} else {
				bleService.connect(address);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Definition.callSOS = this;
		Definition.phoneState = 0;
		// 开启手机蓝牙
		if (!bluetoothAdapter.isEnabled()) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Asks the system to switch Bluetooth on, using request code 1.
				startActivityForResult(intent, 1);
			}
		}
		registerReceiver(myBroadCastReceiver,
				Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		unbindService(serConn); // 解除与service的连接
		bleService = null;
	}
	/**
	 * Runs 15 seconds after a row click unless jump removes it first.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			customDialog_con.dismiss();
			
			customDialog_failure = new CustomDialog(JalmeFenSheBei.this, R.layout.dialog_statementfailure, R.style.DialogTheme);
			customDialog_failure.setCancelable(false);
			customDialog_failure.show();
			// The failure dialog is dismissed by runnable_ble one second after it appears.
			handler.postDelayed(runnable_ble, 1000);
		}
	};
	private Runnable runnable_ble = new Runnable() {
		
		@Override
		public void run() {
			customDialog_failure.dismiss();
		}
	};
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				if (Definition.flag) {
					Definition.AddressState(JalmeFenSheBei.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Definition definition = new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// Every services-discovered broadcast updates the connection status, but only the
				// one for the selected address moves on to the next screen.
				if(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED").equals(defaultsum)){
					jump();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(JalmeFenSheBei.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	private void jump() {
		// 跳转页面
		blueDevice = new BlueDevice();
		// Stores connect value 1 for defaultsum; shipeiqi lists only devices whose value is not 2.
		blueDevice.setConnect(1);
		blueDevice.setMacAddress(defaultsum);
		blueDeviceService.updateBlueDeviceConnect(blueDevice);
		if(customDialog_con != null){
			if(customDialog_con.isShowing()){
				customDialog_con.dismiss();
				// Both callbacks are removed so that a pending timeout cannot show the failure
				// dialog after the jump.
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnable_ble);
			}
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("address", defaultsum);
		bundle.putString("number", "2");
		// currentDevice is the first row until a row is clicked.
		bundle.putString("name", currentDevice.getDeviceName());
		intent.putExtras(bundle);
		intent.setClass(JalmeFenSheBei.this,
				JalmeFenSheBeiSaoMiao.class);
		// This activity is not finished, so it stays underneath the started screen.
		startActivity(intent);
	}

	class ImgFanHui implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	@Override
	public void call() {
		Definition.callSOS(this);
	}
}
