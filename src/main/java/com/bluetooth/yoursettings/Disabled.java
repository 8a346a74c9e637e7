/*
 * Settings screen holding a dormancy on/off switch with its stored times and days, a deletable
 * list of do-not-disturb entries, the SOS number, and a link to a map screen for the disable
 * distance. onCreate wires the views, binds the BLE service, and seeds default dormancy and
 * distance rows when their tables are empty. onResume reloads the switch, times and list from the
 * database and listens for GATT broadcasts until onPause. The switch state lives in mark and
 * reaches the database only through save. While resumed, the activity is Definition.callSOS, so
 * call() can route an SOS through Definition.
 */
package com.bluetooth.yoursettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.Distance;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.NotDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.ralterio.demo.WoDeZaiXianChongFu;
import com.ralterio.demo.WoDeZaiXianXiuMianShiDuan;
import com.fenvibex.efinder.R;

import java.util.List;

/**
 * 实现可以设置找回手机的方式,禁用手机
 *
 */
public class Disabled extends MyUtils implements ICallSOS{

	private RelativeLayout exitRl;
	private ImageView save;
	private RelativeLayout rl_xiumianshijainRl;
	private RelativeLayout rl_chongfuRl;
	private TextView tx_disturbing;
	private ListView listView;
	private CheckBox xiumiankaiguan;
	private TextView kaishishijian;
	private TextView jieshushijian;
	private TextView meitian;
	private TextView sosText;
	private RelativeLayout sosLayout;
	private DistanceService distanceService = new DistanceService(Disabled.this);
	private Distance distance;
	private DisturbService disturbService = new DisturbService(Disabled.this);
	private Disturb disturb;
	private Handler handler = new Handler();
	private Dormancy dormancy;
	private DormancyService dormancyService = new DormancyService(Disabled.this);
	/**
	 * Dormancy switch state (1 on, 0 off). according() and dormancySwitch set it in memory, and it
	 * is written to the database only by dormantPeriod() when save is tapped.
	 */
	private int mark;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init() looks up views. init() in turn must run before
		// add() and adapter(), which fill those views.
		setContentView(R.layout.setmodes);
		//初始化控件
		init();
		//显示免打扰列表
		adapter();
		//绑定服务
		bindingservice();
		//判断初始化数据是否为空
		add();
		//设置禁用距离
		toDisturb();
	}

	
	private void init() {
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		save = (ImageView) findViewById(R.id.save);
		rl_xiumianshijainRl = (RelativeLayout) findViewById(R.id.xiumianshijainRl);
		rl_chongfuRl = (RelativeLayout) findViewById(R.id.chongfuRl);
		tx_disturbing = (TextView) findViewById(R.id.disturbing);
		listView = (ListView) findViewById(R.id.lv);
		xiumiankaiguan = (CheckBox) findViewById(R.id.xiumiankaiguan);
		kaishishijian = (TextView) findViewById(R.id.kaishishijian);
		jieshushijian = (TextView) findViewById(R.id.jieshushijian);
		meitian = (TextView) findViewById(R.id.meitian);
		sosText = (TextView) findViewById(R.id.number);
		sosLayout = (RelativeLayout) findViewById(R.id.sos);
		
		rl_xiumianshijainRl.setOnClickListener(new xiumianshijainRl());
		rl_chongfuRl.setOnClickListener(new chongfuRl());
		tx_disturbing.setOnClickListener(new disturbing());
		xiumiankaiguan.setOnClickListener(new dormancySwitch());
		exitRl.setOnClickListener(new exit());
		save.setOnClickListener(new save());
		sosLayout.setOnClickListener(new sosClick());
		// A stored SOS number is shown at start, and onActivityResult replaces it after
		// SosNumberActivity returns.
		if(Definition.getSOS(Disabled.this) != null) {
			sosText.setText(Definition.getSOS(Disabled.this));
		}
	}
	
	private void adapter() {
		// Each call rebuilds the adapter from a fresh query. This is how the list refreshes after
		// a delete and on every onResume.
		final List<Disturb> listDisturb = disturbService.allDisturb();
		DisturbAdapter disturbAdapter = new DisturbAdapter(Disabled.this, listDisturb);
		listView.setAdapter(disturbAdapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				NotDialog.Builder builder = new NotDialog.Builder(Disabled.this);
				builder.setMessage(v.getResources().getString(R.string.dialogplace));
				builder.setTitle(v.getResources().getString(R.string.dialogTitle));
				builder.setPositiveButton(v.getResources().getString(R.string.dialogDetermine),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								disturb = new Disturb();
								// position is the row in the list captured when this adapter
								// was built. Only the id is needed to delete.
								disturb.setId(listDisturb.get(position).getId());
								// Deletion matches on id only. adapter() then runs again, so the
								// shown rows and the captured list match the database.
								disturbService.deleteDisturb(disturb);
								disturbService.allDisturb();
								adapter();
							}
						});
				builder.setNegativeButton(v.getResources().getString(R.string.dialogCancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
	}
	
	private void toDisturb() {
		List<Distance> listDistance = distanceService.allDistance();
		// On an empty table a default distance of 20.0 is stored once; later launches only log the
		// first row.
		if(listDistance.size() == 0) {
			distance = new Distance();
			distance.setToDistance(20.0);
			distanceService.insertDistance(distance);
		}else {
			Log.v(listDistance.get(0).getId() + "距离已存在", "距离长度：" + listDistance.get(0).getToDistance());
		}
	}
	
	/**
	 * 接收蓝牙连接状态的广播
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				
			}else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Definition.flag gates the address report. A disconnect is handled once, and
				// further disconnects are skipped until the flag is set true again.
				if(Definition.flag) {
					//距离
					Definition.AddressState(Disabled.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			}else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Definition definition = new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				Log.v("TAG","设备服务数量=" + bleService.getSupportedGattServices().size() );
				// Clearing first keeps characteristics from earlier discoveries from piling up
				// before displayGattServices fills the list again. bleService must already be
				// bound when this broadcast arrives, since it is used without a null check.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			}else if("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(Disabled.this,intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				Log.v("TAG","通知有用吗");
			}
		}
	};
	
	/**
	 * 假如数据库里边没有任何值就保存一个默认值
	 */
	private void add() {
		List<Dormancy> listDormancy = dormancyService.allDormancy();
		// Seeds one dormancy row when the table is empty: switched off, 08:00 to 21:00, all seven
		// days. according() always reads row 0, so this insert must come before it.
		if(listDormancy.size() == 0) {
			dormancy = new Dormancy();
			dormancy.setIsDormancy(0);
			dormancy.setStartTime("08:00");
			dormancy.setEndTime("21:00");
			dormancy.setWeek("1,2,3,4,5,6,7");
			dormancy.setModify(1);
			dormancyService.insertDormancy(dormancy);
			according();
		}else {
			according();
		}
	}
	
	private void according() {
		List<Dormancy> listDormancy = dormancyService.allDormancy();
		// Row 0 decides the switch. onResume runs this again, so an unsaved toggle is reset to the
		// stored value when the screen comes back.
		if(listDormancy.size() > 0 && listDormancy.get(0).getIsDormancy() == 1) {
			xiumiankaiguan.setChecked(true);
			mark = 1;
		}else {
			xiumiankaiguan.setChecked(false);
			mark = 0;
		}
		kaishishijian.setText(listDormancy.get(0).getStartTime());
		jieshushijian.setText(listDormancy.get(0).getEndTime());
		// The full list "1,2,3,4,5,6,7" is shown as the single every-day string instead of seven
		// day names.
		if(!listDormancy.get(0).getWeek().equals("1,2,3,4,5,6,7")) {
			// Example: "1,3,5" becomes "135", and each digit maps to a day string. 7 and any other
			// digit fall to the default case. No day chosen leaves one empty piece, skipped.
			String[] datas = listDormancy.get(0).getWeek().replaceAll(",", "").split("");
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<datas.length; i++) {
					if(datas[i].isEmpty()) continue;
					switch (Integer.valueOf(datas[i])) {
					case 1:
						sb.append(getResources().getString(R.string.one) + ",");
						break;
					case 2:
						sb.append(getResources().getString(R.string.two) + ",");
						break;
					case 3:
						sb.append(getResources().getString(R.string.three) + ",");
						break;
					case 4:
						sb.append(getResources().getString(R.string.four) + ",");
						break;
					case 5:
						sb.append(getResources().getString(R.string.five) + ",");
						break;
					case 6:
						sb.append(getResources().getString(R.string.six) + ",");
						break;
					default:
						sb.append(getResources().getString(R.string.seven) + ",");
						break;
					}
			}
			// Removes the trailing comma; empty when no day was appended.
			String showText = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length()-1);
			meitian.setText(showText);
		}else {
			meitian.setText(getResources().getString(R.string.meitian));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the one sosClick uses to start SosNumberActivity, and the chosen
		// number comes back in the "number" extra.
		if(resultCode== RESULT_OK && requestCode == 10){
			String number = data.getStringExtra("number");
			sosText.setText(number);
		}
	}
	
	/**
	 * 保存更改数据
	 */
	private void dormantPeriod() {
		// Only the switch state and the modify flag are set on the object handed to
		// updateDormancy.
		dormancy = new Dormancy();
		dormancy.setIsDormancy(mark);
		dormancy.setModify(1);
		dormancyService.updateDormancy(dormancy);
	}	
	/** 
	 * 恢复显示时执行
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registering this activity as Definition.callSOS lets call() be reached through
		// Definition while the screen is shown. phoneState is 0 between onResume and onPause and 1
		// after onPause.
		Definition.callSOS = this;
		Definition.phoneState = 0;
		//显示休眠设置
		according();
		//展现数据
		adapter();
		//注册广播
        registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	};
	
	/**
	 * 暂停下来之前执行
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two calls must
		// stay matched.
		Definition.phoneState = 1;
		//关闭广播
        unregisterReceiver(myBroadCastReceiver);
	};
	
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SOS link set in onResume and unbinds the service bound in onCreate.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	};
	
	/**
	 * 休眠时段设置
	 *
	 */
	class xiumianshijainRl implements View.OnClickListener {
		
		/**
		 * One Intent per listener, reused on every click; setClass only retargets it.
		 */
		Intent intent = new Intent();
		
		@Override
		public void onClick(View v) {
			intent.setClass(Disabled.this,WoDeZaiXianXiuMianShiDuan.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 重复设置
	 *
	 */
	class chongfuRl implements View.OnClickListener {
		
		Intent intent = new Intent();
		
		@Override
		public void onClick(View v) {
			intent.setClass(Disabled.this,WoDeZaiXianChongFu.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 设置禁用距离
	 */
	class disturbing implements View.OnClickListener {

		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			//当为0时有google地图
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Disabled.this.getApplicationContext());
			// With Google Play services available, the Google map screen opens with mark "2";
			// otherwise LocationFilter opens with mark "1". The two bundles also differ in the
			// longitude value passed.
			if(result == ConnectionResult.SUCCESS) {
				//有google地图
				Bundle bundle = new Bundle();
				bundle.putString("longitude","");
				bundle.putString("latitude", "");
				bundle.putString("addressMap", "");
				bundle.putString("mark","2");
				intent.putExtras(bundle);
				intent.setClass(Disabled.this,MyLocationDemoActivity.class);
				startActivity(intent);
			}else {
				//没有google地图默认用百度地图
				Bundle bundle = new Bundle();
				bundle.putString("longitude","AA");
				bundle.putString("latitude", "");
				bundle.putString("addressMap", "");
				bundle.putString("mark","1");
				intent.putExtras(bundle);
				intent.setClass(Disabled.this,LocationFilter.class);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * 设置时间段CheckBox点击事件
	 *
	 */
	class dormancySwitch implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only mark changes here; nothing is saved until save runs dormantPeriod().
			if(xiumiankaiguan.isChecked()) {
				mark = 1;
			}else {
				mark = 0;
			}
		}
		
	}
	
	/**
	 * 点击退出
	 *
	 */
	class exit implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Leaves without saving, so a changed switch state is dropped.
			finish();
		}
		
	}
	
	class save implements View.OnClickListener {
		
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			// Writes the switch state before the screen closes.
			dormantPeriod();
			finish();
		}
		
	}
	
	class sosClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Disabled.this, SosNumberActivity.class);
			startActivityForResult(intent, 10);
		}
		
	}


	@Override
	public void call() {
		// Reached through ICallSOS; it hands the request to Definition.callSOS with this activity
		// as context.
		Definition.callSOS(Disabled.this);
	}
}
