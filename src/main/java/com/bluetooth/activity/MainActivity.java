/*
 * Main screen: six image buttons open feature screens, and a side drawer lists menu entries built
 * from Definition's parallel name and image arrays. onCreate must run in this order: findViews
 * before init (listeners need the views), initData before img (img builds paths from
 * photoSavePath), and initbluetooth before openBle (openBle reads the adapter). State is shared
 * with other screens through Definition's static fields: callSOS, flag, phoneState, Time, isMain
 * and activity. While resumed, a receiver forwards BLE GATT broadcasts to Definition helpers. A
 * second receiver, alive from onCreate to onDestroy, closes the screen on "ACTION_FINISH_MAIN".
 */
package com.bluetooth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.demo.LocationFilter;
import com.dorlator.dome.DorlaTor;
import com.bluetooth.camera.CameraActivity;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.ICallSOS;
import com.bluetooth.yoursettings.Oneself;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zensavan.RecoderActivity;
import com.jalmefen.demo.JalmeFenSheBei;
import com.selletro.demo.SelleTroKaiShi;
import com.torverex.demo.Yonghu;
import com.fenvibex.efinder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
public class MainActivity extends MyUtils implements ICallSOS {
	private ImageView imgtanchuang, imgpaizhao, imgsouxun, imgtianjiashebei,
			imgchakanweizhi, imgbangzhu;
	private DrawerLayout drawerLayout;
	private ListView lv_leftmenu;
	private boolean menuState = true; // 标识 按下menu 的状态
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothManager bluetoothManager;
	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
	/**
	 * Set to 1 when the "no devices" toast is shown and reset to 0 in onResume, so repeated taps
	 * schedule only one toast and one delayed launch.
	 */
	private int mark = 0;
	private String photoSavePath;
	/**
	 * Compared against Definition.welcomeImg and Definition.mainImg; a name equal to "none" means
	 * no image is downloaded.
	 */
	private String NONE = "none";
	/**
	 * Set to 1 by img() for each image name that is not "none".
	 */
	private int welcomeImg = 0, mainImg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Definition.isMain = true;

		findViews();
		init();
		initData();
		img();
		bindingservice();
		sideslip();
		initbluetooth();
		Definition.activity = this;
		// Registered here and unregistered in onDestroy, unlike myBroadCastReceiver, so a finish
		// request still arrives while this screen is paused behind another.
		registerReceiver(receiver, new IntentFilter("ACTION_FINISH_MAIN"));
		openBle();

	}

	// 判断设备是否支持BLE
	private void initbluetooth() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
		}
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			finish();
		}
	}

	/***
	 * 获取视图及对象的实例化
	 */
	private void findViews() {
		imgtanchuang = (ImageView) findViewById(R.id.tanchuang);
		imgpaizhao = (ImageView) findViewById(R.id.paizhao);
		imgsouxun = (ImageView) findViewById(R.id.jalmefen);
		imgtianjiashebei = (ImageView) findViewById(R.id.selletro);
		imgchakanweizhi = (ImageView) findViewById(R.id.chakanweizhi);
		imgbangzhu = (ImageView) findViewById(R.id.dorlator);
	}

	private void init() {
		imgtanchuang.setOnClickListener(new MyClickListener());
		imgpaizhao.setOnClickListener(new MyClickListener());
		imgsouxun.setOnClickListener(new MyClickListener());
		imgtianjiashebei.setOnClickListener(new MyClickListener());
		imgchakanweizhi.setOnClickListener(new MyClickListener());
		imgbangzhu.setOnClickListener(new MyClickListener());
	}

	class MyClickListener implements OnClickListener {
		/**
		 * Each image view has its own listener, so extras put on this Intent by one button never
		 * reach another button's launches. Repeated taps on the same button reuse the Intent and
		 * overwrite its extras.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tanchuang:
				drawerLayout.openDrawer(lv_leftmenu);
				menuState = true;
				break;
			case R.id.paizhao:
				intent.setClass(MainActivity.this, CameraActivity.class);
				startActivity(intent);
				break;
			case R.id.jalmefen:// 搜寻点击的方法
				// With no saved devices, a toast is shown and, 2000 ms later, task opens
				// SelleTroKaiShi, the same screen as the selletro button. Example: three quick
				// taps on an empty list give one toast and one launch, because mark stays 1 until
				// onResume.
				List<BlueDevice> listDevice = blueDeviceService
						.allBlueDevice();
				if (listDevice != null && listDevice.size() != 0) {
					intent.setClass(MainActivity.this, JalmeFenSheBei.class);
					startActivity(intent);
				} else {
					if (mark == 0) {
						mark = 1;
						ToastUtils.showToast(MainActivity.this,getResources()
								.getString(R.string.equipment));
						handler.postDelayed(task, 2000);
					}
				}
				break;
			case R.id.selletro:
				intent.setClass(MainActivity.this, SelleTroKaiShi.class);
				startActivity(intent);
				break;
			case R.id.chakanweizhi:// 判断Google Play服务是否可用
				// Play services availability only picks the target screen; both targets get the
				// same four extras, including "mark" = "1".
				int resultCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(getApplicationContext());
				Bundle bundle = new Bundle();
				bundle.putString("longitude", "CC");
				bundle.putString("latitude", "");
				bundle.putString("addressMap", "");
				bundle.putString("mark", "1");
				intent.putExtras(bundle);

				if (resultCode == ConnectionResult.SUCCESS) {
					intent.setClass(MainActivity.this,
							MyLocationDemoActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(MainActivity.this, LocationFilter.class);
					startActivity(intent);
				}
				break;
			case R.id.dorlator: // 帮助录音功能
				intent.setClass(MainActivity.this, RecoderActivity.class);
				startActivity(intent);
				break;
			}
		}

	}

	private void img() {
		// Both existence checks must pass to skip downloading. Example: welcome file present, main
		// file missing, both names not "none": both images are downloaded again.
		if (!NONE.equals(Definition.welcomeImg)) {
			welcomeImg = 1;
		}
		if (!NONE.equals(Definition.mainImg)) {
			mainImg = 1;
		}
		File fileWelcome = new File("/sdcard/" + photoSavePath
				+ Definition.welcomeImg);
		File fileMain = new File("/sdcard/" + photoSavePath + Definition.mainImg);
		if (!fileWelcome.exists() || !fileMain.exists()) {
			if (welcomeImg == 1) {
				download(Definition.userTargetId, Definition.welcomeImg);
			}
			if (mainImg == 1) {
				download(Definition.userTargetId, Definition.mainImg);
			}
		}

	}

	private void initData() {
		// Creates LogImg/cache under external storage if absent; photoSavePath holds the same
		// folder as a path relative to /sdcard for img() and download().
		if (hasSdcard()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"LogImg/cache");
			if (!file.exists()) {
				file.mkdirs();
			}
			photoSavePath = "/LogImg/cache/";
		} else
			Toast.makeText(this, getResources().getString(R.string.sd),
					Toast.LENGTH_SHORT).show();

	}

	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 侧拉菜单
	 * 
	 */
	private void sideslip() {

		drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
		lv_leftmenu = (ListView) findViewById(R.id.lv);
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		// Definition.imageids is indexed with the same i, so it must hold at least as many entries
		// as Definition.name.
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
		lv_leftmenu.setOnItemClickListener(new OnItemClickListener() {
			// One Intent serves every row; setClass replaces the target on each click, and
			// positions above 3 do nothing.
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Unlike the help screen, every entry closes the drawer first. Item 1 opens the
				// account screen, and item 3 the help screen.
				if (position == 0) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					intent.setClass(MainActivity.this, Yonghu.class);
					startActivity(intent);
				} else if (position == 1) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					intent.setClass(MainActivity.this, Oneself.class);
					startActivity(intent);
				} else if (position == 2) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					intent.setClass(MainActivity.this, Disabled.class);
					startActivity(intent);
				} else if (position == 3) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
					// DorlaTor's own menu entry 1 finishes it, which returns the user to this
					// screen.
					intent.setClass(MainActivity.this, DorlaTor.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * 打开蓝牙弹窗提示
	 */
	private void openBle() {

		// A phone without Bluetooth has no adapter, and initbluetooth() already closes the screen.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 is the one checked in onActivityResult.
				startActivityForResult(intent, 1);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the user declines to turn Bluetooth on, the main screen closes.
		if (resultCode == Activity.RESULT_CANCELED
				&& requestCode == 1) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册求救回调
		Definition.callSOS = this;
		// Resetting mark lets the "no devices" toast and delayed launch happen again after
		// returning to this screen.
		mark = 0;
		Definition.Time = 0;
		// Re-arms disconnection handling so the next disconnect broadcast is passed to
		// Definition.AddressState once.
		Definition.flag = true;
		Definition.phoneState = 0;// 恢复状态值
		// 注册广播
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState = 1; // 后台运行
		// Must stay paired with the registerReceiver call in onResume; unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(myBroadCastReceiver);
		// Closing the drawer here means it is shut whenever the user comes back.
		drawerLayout.closeDrawer(lv_leftmenu);
		menuState = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the SOS callback registered in onResume.
		Definition.releaseSOS(this);
		// Pairs with the registration of receiver in onCreate.
		unregisterReceiver(receiver);
		// Pairs with bindingservice() in onCreate.
		unbindService(serConn);
		bleService = null;
	}

	/**
	 * Built during construction on the main thread, so task runs on the UI thread.
	 */
	private Handler handler = new Handler();

	private Runnable task = new Runnable() {
		public void run() {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, SelleTroKaiShi.class);
			startActivity(intent);
		}
	};
	/** 注册接收数据刷新UI */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction(); // 读取设备link的状态

			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) { // 设备连接丢失（蓝牙关闭、超出范围、意外断开）
				// Only the first disconnect after onResume reaches AddressState. Example: two
				// disconnects in a row: the first is handled and clears flag, and the second is
				// ignored until onResume sets flag back to true.
				if (Definition.flag) {
					Definition.AddressState(MainActivity.this, intent
							.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) { // 该设备可连接，已查找到的GATT服务器 （说明设备已经连接）

				// The connected address goes to ConnectionStatus. The stored characteristics are
				// then cleared before displayGattServices refills them from the bound bleService.
				Definition def = new Definition();
				def.ConnectionStatus(intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				Definition.mGattCharacteristics.clear(); // 清空当前的GATT特征
				// 在用户界面显示GATT服务的UI
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
				
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) { // 判断数据的改变
				// Data changes from the device are passed, with the address extra, to
				// Definition.LookingPhone.
				Definition.LookingPhone(MainActivity.this, intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	/**
	 * Time of the last Back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;// 双击返回键判断

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Double-press to exit. Example: a press at t = 0 shows the toast; a press at t = 1500
			// ms clears Definition, finishes and ends the process; a press at t = 2500 ms would
			// only show the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), getResources().getString(
						R.string.finish), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Definition.clear();
				finish();
				// System.exit(0) terminates the whole process, not just this activity.
				System.exit(0);
			}
			// Returning true marks every Back press as consumed, so the default Back action never
			// runs.
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {
			String action = intent.getAction();

			if ("ACTION_FINISH_MAIN".equals(action)) {
				finish();
			}
		};
	};

	/**
	 * Downloads a file named imageName for targetId from Definition.ip into the cache folder,
	 * under the same name. Neither resume nor auto-rename is used. The HTTP cache expiry is 1000 *
	 * 1000 = 1,000,000 ms. The callbacks are empty, so success or failure has no effect here.
	 */
	private void download(String targetId, String imageName) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 1000);
		http.download(
				Definition.ip + "/customer/downloadFile.do?fileName="
						+ imageName + "&targetId=" + targetId, "/sdcard/"
						+ photoSavePath + imageName, false,
				false, new RequestCallBack<File>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 拨打手机电话
	 */

	@Override
	public void call() {
		
		// Definition invokes this through callSOS, which points at this screen only between
		// onResume and onDestroy.
		Definition.callSOS(MainActivity.this);
		
	}

}
