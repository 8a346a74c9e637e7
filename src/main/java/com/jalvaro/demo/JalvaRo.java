/*
 * Shows the settings screen for one saved Bluetooth device, chosen by the "address" and "state"
 * extras of the starting intent. onCreate finds the views, loads the device from the local
 * database and then binds the Bluetooth service, whose handle bleService is used by reconnect,
 * delete and the loss-flag request and set to null in onDestroy. While resumed, a receiver handles
 * GATT broadcasts, and a services-discovered event for this address marks the device connected and
 * closes the screen. The shared static fields in Definition are reset on resume, and this activity
 * registers itself there as the SOS callback.
 */
package com.jalvaro.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.LoseDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Found;
import com.bluetooth.db.entity.LoseDevice;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.NotDialog;
import com.bluetooth.yoursettings.ICallSOS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.demo.Login;
import com.fenvibex.efinder.R;

import java.io.File;

public class JalvaRo extends MyUtils implements ICallSOS{
	
	private RelativeLayout exitRl;
	private ImageView img_touxiang;
	private TextView tx_shebeimingcheng ; 
	private RelativeLayout  duankaiweizhiRl ;
	private RelativeLayout  shengmingdiushiRl ;
	private RelativeLayout reconnectRl;//重新连接
	private TextView tv_shanchu ; //删除按钮
    private TextView tv_biaoshi ; //生命丢失标识
	private TextView tv_status ; //状态
	private TextView find ;//设备被发现的提示
	
	
	/**
	 * Loaded from the database by address in getDataFromIntent; jump later replaces it with a new
	 * object that holds only the connect flag and address.
	 */
	private BlueDevice blueDevice;
	private LoseDevice loseDevice;
	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
	private LoseDeviceService loseDeviceService = new LoseDeviceService(this);
	
	/**
	 * Main-thread handler that times the dialogs: a 15 s reconnect timeout and 1 s display of each
	 * failure dialog.
	 */
	private Handler  handler = new Handler();

	private CustomDialog customDialog_con;//正在连接dialog
	private CustomDialog customDialog_discon;//连接失败dialog
	private CustomDialog customDialog_Changes;//切换生命丢失标示的时候diaolog
	private CustomDialog customDialog_failure;//failure的时候diaolog
	
	//intent传递过来的蓝牙地址和状态
	private String bleAddress;
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wode_shezhi);
		init();
		getDataFromIntent();
		bindingservice();
	  }
	
/** 
 * 控件实例化
 * **/	
private void init() {
	exitRl = (RelativeLayout) findViewById(R.id.exitRl);
	img_touxiang = (ImageView) findViewById(R.id.touxiang);
	tx_shebeimingcheng = (TextView) findViewById(R.id.shebeimingcheng);
	duankaiweizhiRl = (RelativeLayout) findViewById(R.id.duankaiweizhiRl);
	shengmingdiushiRl = (RelativeLayout) findViewById(R.id.shengmingdiushiRl);
	reconnectRl = (RelativeLayout) findViewById(R.id.reconnectRl);
	tv_shanchu = (TextView)findViewById(R.id.shanchu);
	tv_biaoshi = (TextView)findViewById(R.id.biaoshi);
	tv_status = (TextView)findViewById(R.id.status);
	find = (TextView)findViewById(R.id.find);
	
	exitRl.setOnClickListener(new exit());
	duankaiweizhiRl.setOnClickListener(new location());
	shengmingdiushiRl.setOnClickListener(new lossOf());
	reconnectRl.setOnClickListener(new reconnect());
	tv_shanchu.setOnClickListener(new delete());
}
 

/**
 * 获取传递过来的值
 * 
 */
private void getDataFromIntent() {
	// The caller must supply both "address" and "state" extras; without them the lookups and the
	// state comparisons below cannot proceed.
	Intent intent = getIntent();
	Bundle bundle = intent.getExtras();
	bleAddress = bundle.getString("address");
	state = bundle.getString("state");
	blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
	// The stored image path is used only if it is non-empty and the file still exists; otherwise
	// the default avatar is shown.
	if(blueDevice.getImage()!=null&&!blueDevice.getImage().equals("")){
		File file = new File(blueDevice.getImage());
		if(file.exists()){
			Uri imagepath = Uri.fromFile(new File(blueDevice.getImage()));
			img_touxiang.setImageURI(imagepath);
		}else{
			img_touxiang.setImageResource(R.drawable.touxiang);
		}
	}else{
		img_touxiang.setImageResource(R.drawable.touxiang);
	}
	// Drops the first three characters of the stored name, so "ABCTag" displays as "Tag"; a name
	// shorter than three characters makes substring throw.
	tx_shebeimingcheng.setText(blueDevice.getDeviceName().substring(3));
	// State "0" shows the disconnect text with an empty loss flag; state "2" hides reconnect,
	// shows the flag and asks the server whether the lost device has been found.
	if(state.equals("0")){
		tv_biaoshi.setText("");
		tv_status.setText(getResources().getString(R.string.disconnect));
	}else if(state.equals("2")){
		reconnectRl.setVisibility(View.INVISIBLE);
		tv_biaoshi.setText(getResources().getString(R.string.yishengming));
		tv_status.setText(getResources().getString(R.string.loss));
		paramsHttp(bleAddress);
	}
}

@Override
protected void onResume() {
	super.onResume();
	// Resets the shared Definition state on every resume; flag = true re-arms the one-time
	// disconnect handling in the receiver.
	Definition.callSOS = this;
	Definition.Time = 0;
	Definition.flag = true;
	Definition.phoneState = 0;
	// Registered here and unregistered in onPause, so GATT broadcasts are handled only while this
	// screen is in the foreground.
	registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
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
	// Releases the service binding made by bindingservice() in onCreate.
	unbindService(serConn);
	bleService = null;
}
	
	//广播
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Only the first disconnect broadcast after each onResume is passed to
				// AddressState, because the flag is cleared straight after.
				if(Definition.flag){
					Definition.AddressState(JalvaRo .this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				
				Definition definition =new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				
				// Connection status is updated for any device, but only a match with this screen's
				// address marks it connected and finishes.
				if (intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED").equals(bleAddress)){
					jump();
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(JalvaRo.this,intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	private Runnable runnable_ble = new Runnable() {
		@Override
		public void run() {
			customDialog_failure.dismiss();
		}
	};
	 
	/**
	 * Posted by reconnect with a 15 s delay; if jump has not removed it by then, the connecting
	 * dialog is swapped for a failure dialog that closes after 1 s.
	 */
	private Runnable runnable_con = new Runnable() {
		@Override
		public void run() {
			customDialog_con.dismiss();
			customDialog_discon = new CustomDialog(JalvaRo.this,
					R.layout.dialog_statementfailure, R.style.DialogTheme);
			customDialog_discon.setCancelable(false);
			customDialog_discon.show();
			handler.postDelayed(runnable_discon, 1000);
		}
	};
	private Runnable runnable_discon = new Runnable() {
		@Override
		public void run() {
			customDialog_discon.dismiss();
		}
	};
	
	/**
	 * 设置生命标识提交数据
	 */
	private void paramsHttp(){
		 // Sends the user's email and this device address to the server to clear the device's loss
		 // flag; the response cache expires after 5000 ms.
		 RequestParams params = new RequestParams();
		 params.addQueryStringParameter("email",Definition.user.getUserEmail());
		 params.addQueryStringParameter("macAddress",bleAddress);//吧地址传过去
		 HttpUtils http = new HttpUtils();
		 http.configCurrentHttpCacheExpiry(5000);
		 //指定url
		 http.send(HttpRequest.HttpMethod.POST, Definition.ip+"/deviceLose/updateAloneLose.do", params,new RequestCallBack<String>() {

			public void	onStart() {
				customDialog_Changes = new CustomDialog(JalvaRo.this,
						R.layout.dialog_updatewaiting, R.style.DialogTheme);
				customDialog_Changes.setCancelable(false);
				customDialog_Changes.show();
				
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				String result = obj.result;
				// The address is put in the service's disconnected list before the result is
				// checked, so it is added even for "nologin" or any other reply.
				if(!bleService.disConnDevices.contains(bleAddress)){
					bleService.disConnDevices.add(bleAddress);
				}
				
				// "nologin" opens the login screen; "success" clears the flag text and stores
				// connect = 0 for this address. Any other reply leaves the waiting dialog on
				// screen.
				if(result.equals("nologin")){
					customDialog_Changes.dismiss();
					Intent intent = new Intent();
					intent.setClass(JalvaRo.this, Login.class);
					startActivity(intent);
					}else if(result.equals("success")){
						customDialog_Changes.dismiss();
						tv_biaoshi.setText("");
						blueDevice.setConnect(0);
						blueDevice.setMacAddress(bleAddress);
						blueDeviceService.updateBlueDeviceConnect(blueDevice);
					}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v("JOSN", error.getExceptionCode()+"===="+msg);
				customDialog_Changes.dismiss();
				// Shows a failure dialog for one second, dismissed by runnable_ble.
				customDialog_failure = new CustomDialog(JalvaRo.this,
						R.layout.dialog_updatefailure, R.style.DialogTheme);
				customDialog_failure.setCancelable(false);
				customDialog_failure.show();
				handler.postDelayed(runnable_ble, 1000);
				
			}
		});
	}
	
	/**
	 * 获取丢失设备被发现的信息
	 */
	private void paramsHttp(String macAddress){
		 // Asks the server for the found report of a lost device; the response is parsed with Gson
		 // into a Found object.
		 RequestParams params = new RequestParams();
		 params.addQueryStringParameter("email",Definition.user.getUserEmail());
		 params.addQueryStringParameter("macAddress",macAddress);//吧地址传过去
		 HttpUtils http = new HttpUtils();
		 http.configCurrentHttpCacheExpiry(10000);
		 //指定url
		 http.send(HttpRequest.HttpMethod.POST, Definition.ip+"/deviceLose/getLoseDevice.do", params,new RequestCallBack<String>() {

			public void	onStart() {
				
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> obj) {
				Gson gson = new Gson();
				Found found  = gson.fromJson(obj.result, Found.class);
				// The notice is shown only when both the found time and address are present, and
				// it is built from string resources around name, time and address.
				if(found !=null &&found.getLookDetailAddress()!=null&&found.getLookTime()!=null){
					find.setVisibility(View.VISIBLE);
					find.setText(getResources().getString(R.string.prompt)+found.getDeviceName()+getResources().getString(R.string.yu)+found.getLookTime()+getResources().getString(R.string.zai)+found.getLookDetailAddress()+getResources().getString(R.string.appear));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v("JOSN", error.getExceptionCode()+"===="+msg);
			}
		});
	}
	
	
	/**
	 * 连接该蓝牙地址
	 */
	private void directly(){
		// Does nothing if the service is not yet bound, leaving the 15 s timeout to report
		// failure.
		if(bleService!=null){
			bleService.connect(bleAddress);
		}
	}
	
	private void jump(){
		// Pending timeout runnables are removed only when the connecting dialog is showing, which
		// stops a late failure dialog after a successful connection.
		if(customDialog_con!=null&&customDialog_con.isShowing()){
			customDialog_con.dismiss();
			handler.removeCallbacks(runnable_con);
			handler.removeCallbacks(runnable_discon);
		}
		//更新数据库的状态
		blueDevice = new BlueDevice();
		blueDevice.setConnect(1);//设置连接的时候为1 
		blueDevice.setMacAddress(bleAddress);
		blueDeviceService.updateBlueDeviceConnect(blueDevice);
		finish();
	}
	
 //删除
	 class delete implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			NotDialog.Builder builder = new NotDialog.Builder(JalvaRo.this);
            builder.setMessage(v.getResources().getString(R.string.dialogDelete));   
            builder.setTitle(v.getResources().getString(R.string.dialogTitle));   
            builder.setPositiveButton(v.getResources().getString(R.string.dialogDetermine),   
            new DialogInterface.OnClickListener() {   
                // Disconnects the device, removes it from the service's disconnected list,
                // restarts auto-connection, deletes its row in both the device and loss tables,
                // then closes the screen.
                public void onClick(DialogInterface dialog, int which) {
                	bleService.disconnect(bleAddress);
                	if(bleService.disConnDevices.contains(bleAddress)){
					bleService.disConnDevices.remove(bleAddress);
                	}
                	bleService.stopAutConn();
                	bleService.startAutoConn();
                	blueDevice.setMacAddress(bleAddress);
    				blueDeviceService.deleteBlueDevice(blueDevice);//删除表中blue数据
    				// The loss row exists only for devices that had a loss entry, hence the null
    				// check.
    				loseDevice = loseDeviceService.selectLoseDevice(bleAddress);
    				if(loseDevice!=null){
    					loseDevice.setMacAddress(bleAddress);
    					loseDeviceService.deleteLoseDevice(loseDevice);
    				}
                    dialog.dismiss();   
                   finish();
                }
            });   
            builder.setNegativeButton(v.getResources().getString(R.string.dialogCancel),
            new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();   
            }   
            });   
            builder.create().show();   
		}
	} 
	 
	 //退出当前页面
	 class exit implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	 
	 //断开位置跳转
	 class location implements View.OnClickListener{
		 /**
		  * The Intent is created once per listener and reused for every click; the Play services
		  * check runs once, when init creates the listener.
		  */
		 Intent intent = new Intent();
		 int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("longitude",blueDevice.getLongitude());
			bundle.putString("latitude",blueDevice.getLatitude());
			bundle.putString("addressMap",blueDevice.getAddressMap());
			// With Google Play services available, the disconnect location opens in
			// MyLocationDemoActivity with mark "3"; otherwise LocationFilter opens with mark "2".
			if(result==ConnectionResult.SUCCESS){
				bundle.putString("mark","3");//代表判断是否连接上google地图
				intent.putExtras(bundle);
				intent.setClass(JalvaRo.this, MyLocationDemoActivity.class);
				startActivity(intent);
			}else{
				bundle.putString("mark","2");//代表判断是否连接上google地图
				intent.putExtras(bundle);
				intent.setClass(JalvaRo.this, LocationFilter.class);
				startActivity(intent);
		}
	}
}
	 
	 //生命丢失界面跳转
	 class lossOf implements View.OnClickListener{
		 Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			// An empty flag text opens the loss screen for this address and finishes; a non-empty
			// flag is cleared on the server instead.
			if((tv_biaoshi.getText()).equals("")||tv_biaoshi.getText()==null){
				Bundle bundle = new Bundle();
				bundle.putString("address",bleAddress);
				bundle.putString("mark","2");
				intent.putExtras(bundle);
				intent.setClass(JalvaRo.this, WoDeShengMingDiuShi.class);
				startActivity(intent);
				finish();
			}else{//断开连接的时候生命丢失标识符的切换
				paramsHttp(); 
			}
		}
	}
	 
	 //重新连接
	class reconnect implements View.OnClickListener{
	    Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			// The timeout is posted before connecting so that a connection that never reports
			// services still ends in the failure dialog.
			handler.postDelayed(runnable_con, 15000);
			customDialog_con = new CustomDialog(JalvaRo.this,
					R.layout.dialog_statement, R.style.DialogTheme);
			customDialog_con.setCancelable(false);
			customDialog_con.show();
			directly();//直接进行连接操作
		}
	}

	@Override
	public void call() {
		Definition.callSOS(this); 
	}
}
