/*
 * Shows a scan screen for one Bluetooth LE device whose address, number and name come from the
 * launching intent. After binding to BleService, it asks for the battery level once and polls the
 * signal strength every second with a handler task that reposts itself. Replies come back as
 * broadcasts to a receiver that is registered in onResume and unregistered in onPause. The
 * receiver averages every three signal readings into a value that moves a cursor and a percentage
 * label, and it maps battery values to an icon. A checkbox starts and stops the polling, one
 * button writes a fixed command to the device, and another opens a map screen chosen by Play
 * Services availability.
 */
package com.jalmefen.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.ble.service.BleService;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.fenvibex.efinder.R;

import java.text.DecimalFormat;

public class JalmeFenSheBeiSaoMiao extends Activity implements ICallSOS {
	private final String TAG = JalmeFenSheBeiSaoMiao.class.getSimpleName();
	private RelativeLayout exitRl;
	private ImageView img_shengyin;
	private CheckBox cb_kaiguan;
	private ImageView img_zuihoukandao;
	private ImageView infoOperating;
	private TextView img_quxiao;
	private TextView device;
	private ImageView img_dianliang;
	private ImageView img_youbiao;
	private TextView percentage;
	private String bleAddress;
	private String number;
	private View view;
	private boolean mConnect;
	private BleService bleService;
	private DisplayMetrics metric = new DisplayMetrics();
	/**
	 * Counts the readings gathered in the current averaging batch. It goes from 0 up to 3 and is
	 * reset to 0 as soon as the third reading is folded in.
	 */
	private int cycles = 0;
	// The distances of the readings in this cycle, added up.
	private double length = 0;
	private Handler handler = new Handler();
	/**
	 * The task posts itself again before it reads, so polling repeats each second until
	 * handler.removeCallbacks(task) clears it.
	 */
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			equipmentFrom();
		}

	};
	/**
	 * Unlike task, this does not repost itself, so each scheduling sends exactly one battery
	 * request.
	 */
	private Runnable electricityTask = new Runnable() {

		@Override
		public void run() {
			electricity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jalmefen_shebei_saomiao);
		init();
		// bindService returns at once and onServiceConnected runs later on the main thread, so
		// bleAddress is already set by getDataFromIntent before the first read uses it.
		bindingservice();
		getDataFromIntent();
	}

	/**
	 * 组件初始化
	 */
	private void init() {
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		device = (TextView) findViewById(R.id.device);
		img_quxiao = (TextView) findViewById(R.id.quxiao);
		img_dianliang = (ImageView) findViewById(R.id.dianliang);
		img_youbiao = (ImageView) findViewById(R.id.youbiao);
		percentage = (TextView) findViewById(R.id.percentage);
		img_shengyin = (ImageView) findViewById(R.id.shengyin);
		cb_kaiguan = (CheckBox) findViewById(R.id.kaiguan);
		img_zuihoukandao = (ImageView) findViewById(R.id.zuihoukandao);
		infoOperating = (ImageView) findViewById(R.id.infoOperating);
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.drawable.tip);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the loaded animation turning at a constant speed.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			infoOperating.startAnimation(operatingAnim);
		}
		exitRl.setOnClickListener(new exitRl());
		img_quxiao.setOnClickListener(new quxiao());
		img_shengyin.setOnClickListener(new shengyin());
		img_zuihoukandao.setOnClickListener(new zuihoukandao());
		cb_kaiguan
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box restarts polling; unchecking it removes every pending
						// post of task, which ends the loop.
						if (isChecked) {
							handler.postDelayed(task, 4000);
							handler.post(task);
						} else {
							handler.removeCallbacks(task);
						}
					}
				});

	}

	/**
	 * 雷达的动画控制
	 * 
	 * @param rssi
	 */
	private void cursor(double rssi) {
		RelativeLayout.LayoutParams rl; // 用来动态改变布局控件的信息
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		double height = metric.heightPixels; // 获取Y轴的绘制象素
		rl = (RelativeLayout.LayoutParams) img_youbiao.getLayoutParams();
		RelativeLayout.LayoutParams tv = (RelativeLayout.LayoutParams) percentage
				.getLayoutParams();

		// The average passed in sets both margins as half of height/100 times that value. For
		// example, with a 1920 px screen and a value of 10, both margins become 96 px.
		rl.bottomMargin = (int) (height / 100 * rssi / 2); // 动态调整游标距离底部距离
		tv.bottomMargin = (int) (height / 100 * rssi / 2);
		// A product below 1 shows "100%". Otherwise the label shows 100 minus the value with two
		// decimals, so a value of 10 displays "90.00%".
		if (height / 100 * rssi < 1) {
			percentage.setText("100%");
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			percentage.setText(new StringBuilder(String.valueOf(df.format(100
					- rssi))).append("%").toString());
		}
		img_youbiao.setLayoutParams(rl);
		percentage.setLayoutParams(tv);
	}

	/**
	 * Both close buttons stop polling before finishing, so no reads are queued for a closed
	 * screen.
	 */
	class exitRl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			handler.removeCallbacks(task);
			finish();
		}
	}

	class quxiao implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			handler.removeCallbacks(task);
			finish();
		}
	}

	/**
	 * 获取蓝牙手机信息
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		String name;
		Bundle bundle = intent.getExtras();
		// The extras "address", "number" and "name" are read here. The name is shown without its
		// first three characters.
		bleAddress = bundle.getString("address");
		number = bundle.getString("number");
		name = bundle.getString("name");
		if (name != null && !name.equals("")) {
			device.setText(name.substring(3));
		}
	}

	/**
	 * 绑定服务
	 */
	private void bindingservice() {
		Intent intent = new Intent(this, BleService.class);
		bindService(intent, serConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 实例化服务对象
	 */
	private ServiceConnection serConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Once the service is bound, the battery request is scheduled after 1 s and polling is
			// started. The screen closes if initialize() returns false.
			bleService = ((BleService.LocalBinder) service).getService();
			handler.postDelayed(electricityTask, 1000);
			handler.postDelayed(task, 2000);
			handler.post(task);
			if (!bleService.initialize()) {
				finish();
			}
		}
	};

	/**
	 * 电量
	 */
	private void electricity() {
		// bleService is null until the service connects and again after it disconnects or the
		// screen is destroyed.
		if (bleService != null) {
			bleService.deviceElectricity(bleAddress);
		}
	}

	private void electricityUI(String electricity) {
		double dou_electricity = Double.valueOf(electricity);
		// Values are grouped into bands of 16: exactly 64 shows five bars, 48 up to below 64 shows
		// four, and so on down to 0. For example, 50 shows the four-bar icon. Values above 64 or
		// below 0 leave the icon unchanged.
		if (64 == dou_electricity) {
			img_dianliang.setImageResource(R.drawable.dianliangfive);
		} else if (64 > dou_electricity && dou_electricity >= 48) {
			img_dianliang.setImageResource(R.drawable.dianliangfour);
		} else if (48 > dou_electricity && dou_electricity >= 32) {
			img_dianliang.setImageResource(R.drawable.dianliangthree);
		} else if (32 > dou_electricity && dou_electricity >= 16) {
			img_dianliang.setImageResource(R.drawable.dianliangtwo);
		} else if (16 > dou_electricity && dou_electricity >= 0) {
			img_dianliang.setImageResource(R.drawable.dianliangone);
		}
	}

	/**
	 * 设备信号强度
	 */
	private void equipmentFrom() {
		// A read is requested only when Definition.gattMap holds an entry for this address.
		if (bleService != null
				&& Definition.gattMap.containsKey(bleAddress)) {
			bleService.readRssi(bleAddress);
		}
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// Data equal to "AA" is ignored; any other value is parsed as a battery reading.
				if (intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA").equals("AA")) {

				} else {
					electricityUI(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			}
			else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// AddressState runs only while Definition.flag is true, and the flag is cleared
				// afterwards, so repeated disconnect broadcasts skip the call until the flag is
				// true again.
				if(Definition.flag){
					Definition.AddressState(JalmeFenSheBeiSaoMiao.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} 
			else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Definition definition = new Definition();
				definition.ConnectionStatus(intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			} 
			else if ("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
				// The reading is negated to make it positive. A missing extra defaults to 0.
				int data = -(intent.getIntExtra("com.example.bluetooth.le.EXTRA_RSSI", 0));// 获取到的原始信号强度
				// 移动平均数字滤波，利用公式测算距离
				length += Math.pow(10, (data - 59) / 20.0);
				cycles++;
				// After every third reading the average goes to cursor and the sum is cleared.
				// Readings giving 1, 10 and 100 move the cursor to 37.
				if (cycles == 3) {
					cycles = 0;
					cursor(length / 3);
					length = 0;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(JalmeFenSheBeiSaoMiao.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	class shengyin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (bleService != null
					&& Definition.gattMap
							.containsKey(bleAddress)) {
				// This fixed four-byte command is written only when the device is in
				// Definition.gattMap.
				byte[] voice = new byte[] { (byte) 0xAA, (byte) 0x03,
						(byte) 0x05, (byte) 0x35 };
				bleService.writeToDevice(bleAddress,
						voice);
			}
		}
	}

	class zuihoukandao implements View.OnClickListener {
		Intent intent = new Intent();
		/**
		 * Play Services availability is checked once, when init creates this listener, not on each
		 * click.
		 */
		int result = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(JalmeFenSheBeiSaoMiao.this
						.getApplicationContext());

		@Override
		public void onClick(View v) {
			handler.removeCallbacks(task);
			Bundle bundle = new Bundle();
			// Empty coordinates and a mark of "1" are passed to whichever map screen is opened.
			bundle.putString("longitude", "");
			bundle.putString("latitude", "");
			bundle.putString("addressMap", "");
			bundle.putString("mark", "1");
			intent.putExtras(bundle);
			if (result == ConnectionResult.SUCCESS) {// 有效
				intent.setClass(JalmeFenSheBeiSaoMiao.this,
						MyLocationDemoActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(JalmeFenSheBeiSaoMiao.this,
						LocationFilter.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While resumed, this activity is Definition.callSOS, polling runs, and
		// Definition.phoneState is 0.
		Definition.callSOS = this;
		handler.post(task);
		Definition.phoneState = 0;
		// This registration is paired with unregisterReceiver in onPause, so broadcasts are
		// handled only while the screen is in the foreground.
		registerReceiver(myBroadCastReceiver,
				Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(task);
		// Definition.phoneState stays 1 while the screen is paused.
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the SOS registration and unbinding here undoes what onResume and onCreate set
		// up; bleService is then cleared for any late callbacks.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	}

	@Override
	public void call() {
		// Implements ICallSOS by passing this activity to Definition.callSOS.
		Definition.callSOS(this);
	}

}
