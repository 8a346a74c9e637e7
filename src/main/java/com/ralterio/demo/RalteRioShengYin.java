/*
 * Shows and edits one Bluetooth device's alert settings: the disconnect-alert switch, the alert
 * duration (3, 5 or 10 seconds), the chosen sound and the reconnect-alert switch. onCreate reads
 * the device address from the launching intent, loads the stored BlueDevice through
 * BlueDeviceService and fills the views. The checkbox listeners keep remind and remindTo in step,
 * the duration popup changes only the label text, and save copies all of these back into the
 * record and persists it. Choosing a sound hands off to WoDeZaiXianShengYinXuanZe with the same
 * address and closes this screen, which that screen starts again when it is done. While resumed,
 * the screen listens for GATT broadcasts and forwards them to Definition.
 */
package com.ralterio.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

public class RalteRioShengYin extends MyUtils implements ICallSOS{
	private RelativeLayout exitRl,rl_tixingshichangRl,rl_shengyinxuanzeRl;//上一个页面，提醒时长，声音选择
	private ImageView save;// 保存
	private CheckBox cb_duankaitixingkaiguan,reconnection;
	private TextView tv_shichang,tv_xuanzhongmusic;
	private PopupWindow durationPopWindow;
	/**
	 * Created with the activity as its context while the object is built, before onCreate runs;
	 * the same service does both the initial read and the save.
	 */
	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
	private BlueDevice blueDevice;
	private String bleAddress;
	/**
	 * remind and remindTo hold the disconnect-alert and reconnect-alert values between loading and
	 * saving: the stored value as read, then 1 or 0 once the matching box is clicked.
	 */
	private int remind;
	private int remindTo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_zaixian_shezhishengyin);
		init();
		bindingservice();
		// Must run after init, since it writes into the views that init looks up.
		getDataFromIntent();
	}
	private void init(){
		
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		save = (ImageView) findViewById(R.id.save);
		cb_duankaitixingkaiguan = (CheckBox) findViewById(R.id.duankaitixingkaiguan);
		rl_tixingshichangRl = (RelativeLayout) findViewById(R.id.tixingshichangRl);           //提醒时长
		rl_shengyinxuanzeRl = (RelativeLayout) findViewById(R.id.shengyinxuanzeRl);           //声音选择
		tv_shichang = (TextView) findViewById(R.id.shichang);
		tv_xuanzhongmusic = (TextView) findViewById(R.id.xuanzhongmusic);
		reconnection = (CheckBox) findViewById(R.id.reconnection);
		
		exitRl.setOnClickListener(new fanhui());
		save.setOnClickListener(new save());
		cb_duankaitixingkaiguan.setOnClickListener(new duankaitixingkaiguan());
		rl_tixingshichangRl.setOnClickListener(new tixingshichangRl());
		rl_shengyinxuanzeRl.setOnClickListener(new shengyinxuanzeRl());
		reconnection.setOnClickListener(new reconnection());
	}
	
	private void getDataFromIntent()
	{
		Intent intent=getIntent();
		// Requires an "address" extra; the same address is passed back and forth with the
		// sound-picker screen and used to look up and save the device.
		bleAddress = intent.getExtras().getString("address");
		blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
		// Any nonzero warning counts as on, and remind keeps the stored value unchanged, so a
		// stored 2 is written back as 2 unless the box is clicked.
		if(blueDevice.getWarning()==0)
		{
			cb_duankaitixingkaiguan.setChecked(false);
			remind = blueDevice.getWarning();
		}
		else
		{
			cb_duankaitixingkaiguan.setChecked(true); 
			remind = blueDevice.getWarning();
		}
		// Sound time is stored as a string of seconds; anything other than "3" or "5" shows as
		// 10S, so saving afterwards stores "10".
		if(blueDevice.getSoundTime().equals("3"))
		{
			tv_shichang.setText("3S");
		}
		else if(blueDevice.getSoundTime().equals("5"))
		{
			tv_shichang.setText("5S");
		}
		else {
			tv_shichang.setText("10S");
		}
		
		// Voice is a 0-based index matching the eleven radio buttons of WoDeZaiXianShengYinXuanZe
		// in order; a value outside 0 to 10 leaves the label as the layout set it.
		if(blueDevice.getVoice()==0)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voiceone));
		}
		else if(blueDevice.getVoice()==1)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicetwo));
		}
		else if(blueDevice.getVoice()==2)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicethree));
		}
		else if(blueDevice.getVoice()==3)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicefour));
		}
		else if(blueDevice.getVoice()==4)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicefive));
		}
		else if(blueDevice.getVoice()==5)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicesix));
		}
		else if(blueDevice.getVoice()==6)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voiceseven));
		}
		else if(blueDevice.getVoice()==7)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voiceeight));
		}
		else if(blueDevice.getVoice()==8)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voicenine));
		}
		else if(blueDevice.getVoice()==9)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voiceten));
		}
		else if(blueDevice.getVoice()==10)
		{
			tv_xuanzhongmusic.setText(getResources().getString(R.string.voiceeleven));
		}
		
		if(blueDevice.getReconnection()==0)
		{
			reconnection.setChecked(false);
			remindTo = blueDevice.getReconnection();
		}
		else
		{
			reconnection.setChecked(true); 
			remindTo = blueDevice.getReconnection();
		}
	}
	
	//断开连接提醒开关监听
	class duankaitixingkaiguan implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The click has already toggled the box when this runs, so isChecked gives the new
			// state.
			if(cb_duankaitixingkaiguan.isChecked())
			{
				remind = 1;
			}
			else {
				remind = 0;
			}
		}
	}
	//提醒时长
	class tixingshichangRl implements OnClickListener{

		@Override
		public void onClick(View v) {
			durationPopupWindow(rl_tixingshichangRl);
		}
	}
	
	class fanhui implements OnClickListener{
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	//声音选择Rl
	class shengyinxuanzeRl implements OnClickListener{
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("address",bleAddress);
			intent.putExtras(bundle);
			intent.setClass(RalteRioShengYin.this,WoDeZaiXianShengYinXuanZe.class);
			startActivity(intent);
			// Finishing drops any unsaved toggle or duration changes; the picker starts a fresh
			// instance of this screen, which reloads them from the database.
			finish();
		}	
	}
	//重连提醒开关监听
	class reconnection implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(reconnection.isChecked())
			{
				remindTo = 1;
			}
			else {
				remindTo = 0;
			}
		}
	}
		//3s 5s 10s 对话框  弹出方法提醒时长
		private void durationPopupWindow(View parent) {
			// The popup and its three option listeners are built once and reused; the settings
			// below are reapplied on every show.
			if (durationPopWindow == null) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.thelength, null);
				durationPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				initDuration(view);// 初始化popWindow里面的控件
			}
			durationPopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
			durationPopWindow.setFocusable(true);
			durationPopWindow.setOutsideTouchable(true);
			durationPopWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));// 设置背景
			durationPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			durationPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			setWindowAlph(this, 1.0f);
			
			durationPopWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					setWindowAlph(RalteRioShengYin.this, 1.0f);
				}
			});
		}

		/**
		 * Each option dismisses the popup and changes only the label; save maps the label text
		 * back to stored seconds, so these strings must stay exactly "3S", "5S" and "10S".
		 */
		public void initDuration(View view) {
			TextView threeSeconds = (TextView) view
					.findViewById(R.id.close);  //3S
			TextView fiveSeconds = (TextView) view
					.findViewById(R.id.perimeter);  //5S
			TextView tenSeconds = (TextView) view
					.findViewById(R.id.remote);    //10S

			threeSeconds.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					durationPopWindow.dismiss();
					tv_shichang.setText("3S");
				}
			});
			fiveSeconds.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					durationPopWindow.dismiss();
					tv_shichang.setText("5S");
				}
			});
			tenSeconds.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {					
					durationPopWindow.dismiss();
					tv_shichang.setText("10S");
				}
			});
		}
		// 设置窗口透明度
		public void setWindowAlph(Context context, float alph) {
			// Requires context to be an Activity; the attributes are read, changed and set back so
			// the window applies the new alpha.
			WindowManager.LayoutParams lp = ((Activity) context).getWindow()
					.getAttributes();
			lp.alpha = alph;
			((Activity) context).getWindow().setAttributes(lp);
		}
		//保存设置并关闭页面
		class save implements OnClickListener{
			Intent intent = new Intent();
			@Override
			public void onClick(View v) {
				blueDevice.setWarning(remind);             //断开提醒
                // The label is the only record of the chosen duration: "3S" stores "3", "5S"
                // stores "5", and anything else stores "10".
                if(tv_shichang.getText().equals("3S"))
				{
					blueDevice.setSoundTime("3");
					
				}else if(tv_shichang.getText().equals("5S"))
				{
					blueDevice.setSoundTime("5");
				}else {
					blueDevice.setSoundTime("10");
				}
				blueDevice.setReconnection(remindTo);      //重连提醒
				blueDevice.setMacAddress(bleAddress);
				// The address is set just before the update so the record written is the one
				// loaded in getDataFromIntent.
				blueDeviceService.updateBlueDeviceMusicSetup(blueDevice);
				Definition.Time =0;
				finish();
			}
			
		}
		@Override
		protected void onResume() {
			super.onResume();
			// The screen in front becomes the shared callSOS target, and call() forwards
			// to Definition.
			Definition.callSOS =this;
			Definition.phoneState=0;
			// Registered here and unregistered in onPause, so GATT broadcasts are handled only
			// while this screen is in front; the two calls must stay paired, since unregistering a
			// receiver that is not registered throws.
			registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			Definition.phoneState=1;
			unregisterReceiver(myBroadCastReceiver);
		}
		@Override
		protected void onDestroy() {
			
			super.onDestroy();
			Definition.releaseSOS(this);
			// serConn and bleService are inherited from MyUtils; bleService is cleared after
			// unbinding.
			unbindService(serConn);
			this.bleService=null;
		}
		
		//在线设置音乐广播传递数据		
			private BroadcastReceiver myBroadCastReceiver=new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {

					final String action=intent.getAction();
					// Connect events are received but need no work here.
					if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
					{
						
					}
					else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
					{
						// On service discovery the status is passed to a new Definition, and the
						// shared characteristic list is cleared before displayGattServices gets
						// the services bleService reports.
						Definition def = new Definition();
						def.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
						Definition.mGattCharacteristics.clear();
						displayGattServices(bleService.getSupportedGattServices());
						
					}
					else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action))
					{
						// Definition.flag lets the disconnect handling run once and then clears
						// it, so later disconnect broadcasts are skipped until the flag is set
						// again.
						if(Definition.flag){
							Definition.AddressState(RalteRioShengYin.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
							Definition.flag = false;
						}
					}
					// 断开查找
					else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
						Definition.LookingPhone(RalteRioShengYin.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					}
				}
			};
			@Override
			public void call() {
				Definition.callSOS(this);
			}
}
