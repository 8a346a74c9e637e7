/*
 * Shows one stored Bluetooth device's image, trimmed name and the phone number for its loss
 * report, and on confirm saves that number locally and POSTs a loss report to the server. The
 * device address arrives in the launching intent, and the device row and any saved loss record are
 * read from the two database services. Editing the number goes to WoDeXiuGaiShouJiHaoMa, which
 * starts a new copy of this page with a "mark" extra that either keeps the stored number or shows
 * the typed one. The bound bleService is used by the confirm click and the HTTP callbacks, so the
 * binding made in onCreate must last until onDestroy. GATT broadcasts are handled only between
 * onResume and onPause.
 */
package com.jalvaro.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.bluetooth.db.entity.LoseDevice;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.demo.Login;
import com.torverex.demo.Yonghu;
import com.fenvibex.efinder.R;

import java.io.File;

/**
 *我的设置--生命丢失界面
 *
 */
public class WoDeShengMingDiuShi extends MyUtils implements ICallSOS{
	private RelativeLayout exitRl,shengmingdiushiRl,duankaiweizhiRl;
	private TextView tv_queding,tv_tishi,tx_shebeimingcheng,tx_haoma;
	private ImageView img_touxiang;
	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
	private LoseDeviceService loseDeviceService = new LoseDeviceService(this);
	/**
	 * phone keeps the number from the saved loss record, even when mark shows a different number
	 * on screen; mark is the raw extra from the edit page.
	 */
	private String bleAddress,bleName,phone=null,mark;
	private BlueDevice blueDevice;
	/**
	 * Stays null when no loss record exists for this address, until the confirm click inserts one.
	 */
	private LoseDevice loseDevice ;
	private CustomDialog customDialog_con,customDialog_failure;
	private Handler handler=new Handler();
	/**
	 * Dismisses the failure dialog. It is posted 1500 ms after that dialog is shown, so
	 * customDialog_failure must already hold it when this runs.
	 */
	private Runnable runnable_ble=new Runnable() {
		public void run() {
			//关掉上一个对话框
			customDialog_failure.dismiss();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_shengmingdiushi);
		init();
		getDataFromIntent();
		//绑定服务
		bindingservice();
	}
	
	//声明控件并且实例化
	private void init() {
		exitRl=(RelativeLayout) findViewById(R.id.exitRl);
		
		img_touxiang=(ImageView) findViewById(R.id.touxiang);
		tx_shebeimingcheng=(TextView) findViewById(R.id.shebeimingcheng);
		shengmingdiushiRl=(RelativeLayout) findViewById(R.id.shengmingdiushiRl);
		tx_haoma=(TextView) findViewById(R.id.haoma);
		tv_queding=(TextView) findViewById(R.id.queding);
		tv_tishi=(TextView) findViewById(R.id.tishi);
		duankaiweizhiRl=(RelativeLayout) findViewById(R.id.duankaiweizhiRl);
		
		
		exitRl.setOnClickListener(new exit());
		shengmingdiushiRl.setOnClickListener(new number());
		tv_queding.setOnClickListener(new determine());
		duankaiweizhiRl.setOnClickListener(new mapToFind());
		
	}
	
	//读取从启动广播接收器、活动或服务传递过来的intent中的附加信息
	private void getDataFromIntent()  {
		Intent intent=this.getIntent();
		// getExtras returns null when the intent was started without extras, so every launcher of
		// this page must put at least the "address" extra.
		Bundle bundle=intent.getExtras();
		bleAddress=bundle.getString("address");
		mark=bundle.getString("mark");//修改号码页返回  mark=2  //保存号码返回  mark=手机号码
		blueDevice=blueDeviceService.selectBlueDevice(bleAddress);
		bleName=blueDevice.getDeviceName();
		//显示设备图片
		if(blueDevice.getImage()!=null&&!blueDevice.getImage().equals("")){
			File file= new File(blueDevice.getImage());
			if(file.exists()){
				Uri imagepath=Uri.fromFile(new File(blueDevice.getImage()));
				img_touxiang.setImageURI(imagepath);
			}else{
				img_touxiang.setImageResource(R.drawable.touxiang);
			}
		}else{
			img_touxiang.setImageResource(R.drawable.touxiang);
		}
		// Drops the first three characters of the stored name, so "ABCKey" shows as "Key"; a name
		// shorter than three characters throws StringIndexOutOfBoundsException.
		tx_shebeimingcheng.setText(blueDevice.getDeviceName().substring(3));
		loseDevice = loseDeviceService.selectLoseDevice(bleAddress);
		if(loseDevice!=null){
			tx_haoma.setText(loseDevice.getTelephone());
			phone=loseDevice.getTelephone();
		}
	
		//返回值为手机号码			
		if(mark!=null&&!mark.equals("")){
			if(!mark.equals("2")){
			tx_haoma.setText(mark);
			}
		}
		
		
	}
	
	
	 @Override
		protected void onResume() {
			super.onResume();
			// Makes this page the target of SOS callbacks; whichever page resumed last receives
			// them.
			Definition.callSOS=this;
			// phoneState is 0 while this page is resumed and is set back to 1 in onPause.
			Definition.phoneState=0;
			// Paired with the unregister in onPause; an unbalanced unregister throws
			// IllegalArgumentException.
			registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
			
		}
		 
		 
		 @Override
		protected void onPause() {
			super.onPause();
			 Definition.phoneState=1;
			unregisterReceiver(myBroadCastReceiver);
		}

		//销毁时，断开服务
		@Override
		protected void onDestroy(){
			super.onDestroy();
			// Clears this page as the SOS target before the service is unbound and bleService is
			// dropped.
			Definition.releaseSOS(this);
			unbindService(serConn);
			bleService=null;
			
		}
		
	
		//跟服务器交互-上报丢失
		private void paramsHttp(String sEmail,String sBleName,String sMacAddress,String sTelephone,String sLoseTime) {
			//2.设置请求参数
			RequestParams params=new RequestParams();
			//配置你要传输的各种参数 
			params.addQueryStringParameter("email", sEmail);
			params.addQueryStringParameter("deviceName", sBleName);
			params.addQueryStringParameter("macAddress", sMacAddress);
			params.addQueryStringParameter("telephone", sTelephone);
			params.addQueryStringParameter("loseTime", sLoseTime);
			HttpUtils http=new HttpUtils();
			//设置缓存过期时间
			http.configCurrentHttpCacheExpiry(6*1000);
			//通过POST方式将参数传输
			http.send(HttpRequest.HttpMethod.POST, Definition.ip+"/deviceLose/addAloneLose.do", params,new RequestCallBack<String>() {
				// One intent is shared by all callbacks and is given a target class only in the
				// branch that starts an activity.
				Intent intent=new Intent();
				//数据传送开始
	                @Override
	                public void onStart() {
	              // //添加对话框
		            	  customDialog_con=new CustomDialog(WoDeShengMingDiuShi.this, R.layout.dialog_connection, R.style.DialogTheme);
		            	  customDialog_con.setCancelable(false);
		            	  customDialog_con.show();
	                }
	              //设置下载，上传文件时调用,参数:(总长度,当前已传输长度,是否正在上传)
	                @Override
	                public void onLoading(long total, long current, boolean isUploading) {
                }
		            //数据传送成功
	                @Override
	                public void onSuccess(ResponseInfo<String> responseInfo) {
	             	   Log.v("JOSN", "===="+responseInfo.result);
	             	   // The address is removed from the disconnected list on every server reply,
	             	   // before the result text is checked.
	             	   if(bleService.disConnDevices.contains(bleAddress)){
							bleService.disConnDevices.remove(bleAddress);
						}
	             	   //判断返回的结果匹配哪个字符串
	             	   if(responseInfo.result.equals("nologin")){
	            		   customDialog_con.dismiss();		
	            		   intent.setClass(WoDeShengMingDiuShi.this, Login.class);
	            		   startActivity(intent); 
	            	   }else if(responseInfo.result.equals("success")){
	            		   customDialog_con.dismiss();
	            		   //断开后开启自动连接
	            		   if(bleService.disConnDevices.contains(bleAddress)){
	    						bleService.disConnDevices.remove(bleAddress);
	    					}
	    					// Auto-connect is stopped and then started again, so it restarts
	    					// rather than stacking a second run.
	    					bleService.stopAutConn();
	    					bleService.startAutoConn();
	            		   //更改设备数据表的连接状态
	    					blueDevice.setConnect(2);
	    					blueDevice.setMacAddress(bleAddress);
	    					blueDeviceService.updateBlueDeviceConnect(blueDevice);
	            		   //成功则启动主页面
	            		   intent.setClass(WoDeShengMingDiuShi.this, Yonghu.class);
	            		   startActivity(intent);
	            		   finish();
	            	   }else{
	            		   customDialog_con.dismiss();
	            		   customDialog_failure=new CustomDialog(WoDeShengMingDiuShi.this, R.layout.dialog_connectionfailure, R.style.DialogTheme);
	            		   customDialog_failure.setCancelable(false);
	            		   customDialog_failure.show();
	                	   handler.postDelayed(runnable_ble, 1500);
	            	   }
                }
	            //数据传送失败
                   @Override
                public void onFailure(HttpException e, String msg) {
	             	// A transport failure uses the search-failure layout instead of the
	             	// connection-failure one, with the same 1500 ms auto-dismiss.
	             	Log.v("JOSN", e.getExceptionCode()+"======"+msg);
	             	customDialog_con.dismiss();
	             	customDialog_failure=new CustomDialog(WoDeShengMingDiuShi.this, R.layout.dialog_searchfailure, R.style.DialogTheme);
	            	customDialog_failure.setCancelable(false);
	            	customDialog_failure.show();
	            	 handler.postDelayed(runnable_ble, 1500);
                }                
			});
		}
	
	
	
	
//======================================================================点击事件
	//修改手机号码
	class number implements View.OnClickListener{
		Intent intent=new Intent();
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();		
			bundle.putString("address", bleAddress);
			// Sends the saved number, not a number passed in through mark that is shown but not
			// yet saved.
			bundle.putString("haoma", phone);
			intent.putExtras(bundle);
			intent.setClass(WoDeShengMingDiuShi.this, WoDeXiuGaiShouJiHaoMa.class);
			startActivity(intent);
			// When no number is set yet, this page closes, because the edit page starts a new copy
			// of it when it saves or exits.
			if(tx_haoma.getText().equals(getResources().getString(R.string.weishezhi))){
				finish();
			}
		}
		
	}
	//关闭（左上角）
	class exit implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			finish();
			}
		
	}
	//地图查找
	class mapToFind implements View.OnClickListener{
		Intent intent=new Intent();
		//检查是不是有Google服务
		int result =GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();		
			// The map page gets fixed values here, with mark "1", and no coordinates from this
			// device.
			bundle.putString("longitude", "BB");
			bundle.putString("latitude", "");
			bundle.putString("addressMap", "");
			bundle.putString("mark", "1");
			intent.putExtras(bundle);
			if(result == ConnectionResult.SUCCESS){
				intent.setClass(WoDeShengMingDiuShi.this, MyLocationDemoActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(WoDeShengMingDiuShi.this, LocationFilter.class);
				//启动百度地图
				startActivity(intent);
			}
		}
		
	}
	//确定
	class determine implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// While the number still shows the not-set placeholder, only the isnull prompt is
			// shown and nothing is saved or sent.
			if(tx_haoma.getText().equals(v.getResources().getString(R.string.weishezhi))){
				tv_tishi.setText(v.getResources().getString(R.string.isnull));
			}else{
				// A new record takes its location from the device row and its loss time from now;
				// an existing record gets only its number and address updated, and its loss time
				// is kept.
				if(loseDevice==null){
					loseDevice=new LoseDevice();
					loseDevice.setMacAddress(bleAddress);
					loseDevice.setDeviceName(blueDevice.getDeviceName());
					loseDevice.setLongitude(blueDevice.getLongitude());
					loseDevice.setLatitude(blueDevice.getLatitude());
					loseDevice.setLoseTime(System.currentTimeMillis()+"");
					loseDevice.setTelephone(tx_haoma.getText().toString());
					loseDeviceService.insertLoseDevice(loseDevice);
				}else{
					loseDevice.setTelephone(tx_haoma.getText().toString());
					loseDevice.setMacAddress(bleAddress);
					loseDeviceService.updateLoseDeviceTelephone(loseDevice);
				}
				// The address is removed from the disconnected list, and the scan-stop broadcast
				// is sent, only if it was in that list.
				if(bleService.disConnDevices.contains(bleAddress)){
					bleService.disConnDevices.remove(bleAddress);
					sendBroadcast(new Intent("ACTION_LESCAN_STOP"));
				}
				
				// Needs Definition.user to be set; the loss time sent is a fresh timestamp, which
				// can differ from the time stored in a record made earlier.
				paramsHttp(Definition.user.getUserEmail(), bleName, bleAddress, tx_haoma.getText().toString(), System.currentTimeMillis()+"");
			}
		}
		
	}
//=====================求救回调
	@Override
	public void call() {
		// SOS callbacks for this page go through the shared handler in Definition.
		Definition.callSOS(this);
	}
	//===================================================================广播接收准备
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				//显示断开的位置
				if(Definition.flag){
				  Definition.AddressState(WoDeShengMingDiuShi.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				  Definition.flag=false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				//服务已连接
				Definition definition=new Definition();
				definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// The shared characteristic list is cleared before displayGattServices is given
				// the bound service's supported services.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				//通知特征值发生改变(有回调才会执行)，接收到搜寻手机的数据发送过来的广播
				Definition.LookingPhone(WoDeShengMingDiuShi.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};
	
	
}
