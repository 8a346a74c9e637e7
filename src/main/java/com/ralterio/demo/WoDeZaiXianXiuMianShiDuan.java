/*
 * Lets the user edit the start and end times of the first stored Dormancy record and write them
 * back. According reads both "HH:MM" strings into the text fields and into openwhen, openpoints,
 * closewhen and closepoints. time then fills two wheels, hours on minute_pv and minutes on
 * second_pv, whose listeners write each pick into the field that biaoshi selects. Tapping the
 * start or end row highlights it, sets biaoshi and rebuilds the wheels, and save checks the order
 * before storing the field texts. While resumed, the screen receives Bluetooth GATT broadcasts and
 * is the Definition.callSOS target.
 */
package com.ralterio.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.List;

public class WoDeZaiXianXiuMianShiDuan extends MyUtils implements ICallSOS{
	private RelativeLayout exitRl,jieshuRl,kaishiRl;
	private ImageView save;
	private WoDePickerView minute_pv,second_pv;
	private TextView kaishi,kaishishi,kaishifen,jieshu,jieshushi,jieshufen,maohao,maohao1;
	/**
	 * biaoshi is 1 while the wheels edit the start time and 2 for the end time. The open and close
	 * pairs hold the stored hour and minute, and when and points are the values the wheels start
	 * from.
	 */
	private int biaoshi=1,openwhen=0,openpoints=0,closewhen=0,closepoints=0,when=0,points=0;
	private Dormancy dormancy;
	private DormancyService dormancyService=new DormancyService(this);
	
	/**
	 * Order matters: init finds the views that According fills, and According sets the stored
	 * values that time reads to build the wheels. change colours the start row to match biaoshi
	 * starting at 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_zaixian_xiumianshiduan);
		init();
		According();
		time();
		change();
		//开启服务
		bindingservice();
	}
	//控件
	private void init(){
		exitRl=(RelativeLayout) findViewById(R.id.exitRl);
		save=(ImageView) findViewById(R.id.save);
		minute_pv=(WoDePickerView) findViewById(R.id.minute_pv);
		second_pv=(WoDePickerView) findViewById(R.id.second_pv);
		kaishiRl=(RelativeLayout) findViewById(R.id.kaishiRl);
		kaishi=(TextView) findViewById(R.id.kaishi);
		kaishishi=(TextView) findViewById(R.id.kaishishi);
		maohao=(TextView) findViewById(R.id.maohao);
		kaishifen=(TextView) findViewById(R.id.kaishifen);
		jieshuRl=(RelativeLayout) findViewById(R.id.jieshuRl);
		jieshu=(TextView) findViewById(R.id.jieshu);
		jieshushi=(TextView) findViewById(R.id.jieshushi);
		maohao1=(TextView) findViewById(R.id.maohao1);
		jieshufen=(TextView) findViewById(R.id.jieshufen);
		
		kaishiRl.setOnClickListener(new kaishiRl());
		jieshuRl.setOnClickListener(new jieshuRl());
		exitRl.setOnClickListener(new exit());
		save.setOnClickListener(new save());
		
	}
	//默认状态的开始时间字体
	private void change(){
		kaishi.setTextColor(Color.parseColor("#FF0000"));
		kaishishi.setTextColor(Color.parseColor("#FF0000"));
		maohao.setTextColor(Color.parseColor("#FF0000"));
		kaishifen.setTextColor(Color.parseColor("#FF0000"));
	}
	//调用之前设置好的时间显示
	private void According(){
		// Only the first record is used; it must exist, and both times must contain a colon with
		// numeric parts, or get, the index [1] or parseInt throws.
		List<Dormancy> listDormancy=dormancyService.allDormancy();
		String[] dataStart=listDormancy.get(0).getStartTime().split(":");
		kaishishi.setText(dataStart[0]);
		kaishifen.setText(dataStart[1]);
		String[] dataEnd=listDormancy.get(0).getEndTime().split(":");
		jieshushi.setText(dataEnd[0]);
		jieshufen.setText(dataEnd[1]);
		
		// These four values are set only here, so every later rebuild of the wheels starts from
		// the stored times, not from values picked since.
		openwhen=Integer.parseInt(dataStart[0]);
		openpoints=Integer.parseInt(dataStart[1]);
		closewhen=Integer.parseInt(dataEnd[0]);
		closepoints=Integer.parseInt(dataEnd[1]);
	}

	//时间
	private void time(){
		List<String> data=new ArrayList<String>();
		List<String> second=new ArrayList<String>();
		if(biaoshi==1){
			when=openwhen;
			points=openpoints;
		}else if(biaoshi==2){
			when=closewhen;
			points=closepoints;
		}
			// Each list begins at the base value and wraps round, always as two-digit text: with
			// when 22 the hours run 22, 23, 00 … 21, and with points 5 the minutes run 05 … 59, 00
			// … 04.
			for (int i = when; i < 24; i++) {
				data.add(i<10?"0"+i:i+"");
			}
			for (int i = 0; i < when; i++) {
				data.add(i<10?"0"+i:i+"");
			}
			for (int i = points; i < 60; i++) {
				second.add(i<10?"0"+i:i+"");
			}
			for (int i = 0; i < points; i++) {
				second.add(i<10?"0"+i:i+"");
			}
		minute_pv.setData(data);
		minute_pv.setOnSelectListener(new WoDePickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				if(biaoshi==1){
					kaishishi.setText(text);
				}else if(biaoshi==2){
					jieshushi.setText(text);
				}
			}
		});
		second_pv.setData(second);
		second_pv.setOnSelectListener(new WoDePickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				if(biaoshi==1){
					kaishifen.setText(text);
				}else if(biaoshi==2){
					jieshufen.setText(text);
				}
				
			}
		});
		// Position 0 of each list holds the base value.
		minute_pv.setSelected(0);
		second_pv.setSelected(0);
	}
	
	//保存时间
	private void saveTime(){
		// The four texts come from the wheels or the stored split, so they keep the two-digit
		// form: "07" and "05" give "07:05".
		dormancy=new Dormancy();
		dormancy.setStartTime(kaishishi.getText()+":"+kaishifen.getText());
		dormancy.setEndTime(jieshushi.getText()+":"+jieshufen.getText());
		dormancy.setModify(1);
		dormancyService.updateDormancyTime(dormancy);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Makes Definition.callSOS reach this screen.
		Definition.callSOS=this;
		Definition.phoneState=0;
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState=1;
		unregisterReceiver(myBroadCastReceiver);
	}
	
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connect broadcasts are ignored. A disconnect runs AddressState only while
			// Definition.flag is true and then clears it, so repeated disconnects are reported
			// once until Yonghu sets the flag again on resume.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				if (Definition.flag) {
					Definition.AddressState(
							WoDeZaiXianXiuMianShiDuan.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Definition definition = new Definition();
				definition.ConnectionStatus(intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// The shared characteristic list is emptied before displayGattServices reads the
				// services from bleService, the field from MyUtils.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(WoDeZaiXianXiuMianShiDuan.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};
	//按钮事件
	class exit implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	class save implements View.OnClickListener{
		Intent intent=new Intent();

		@Override
		public void onClick(View v) {
				// The fields hold two-digit text, so "08" parses as 8.
				int kaishi=Integer.parseInt(kaishishi.getText().toString());
				int jieshu=Integer.parseInt(jieshushi.getText().toString());
				int kaishifen=Integer.parseInt(WoDeZaiXianXiuMianShiDuan.this.kaishifen.getText().toString());
				int jieshufen=Integer.parseInt(WoDeZaiXianXiuMianShiDuan.this.jieshufen.getText().toString());
				// Accepts only a start strictly earlier than the end within one day. 08:30–08:45
				// passes. 08:45–08:30, 22:00–06:00 and equal times show the toast.
				if(kaishi>=jieshu&&!(kaishi==jieshu&&kaishifen<jieshufen)){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.compare),Toast.LENGTH_SHORT).show();
				}else{
					saveTime();
					finish();
				}
		}
	}
	class kaishiRl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
 			// Highlights the start row in red and dims the end row to partly transparent black,
 			// the mirror of jieshuRl.
 			kaishi.setTextColor(Color.parseColor("#FF0000"));
			kaishishi.setTextColor(Color.parseColor("#FF0000"));
			maohao.setTextColor(Color.parseColor("#FF0000"));
			kaishifen.setTextColor(Color.parseColor("#FF0000"));
			jieshu.setTextColor(Color.parseColor("#95000000"));
			jieshushi.setTextColor(Color.parseColor("#95000000"));
			maohao1.setTextColor(Color.parseColor("#95000000"));
			jieshufen.setTextColor(Color.parseColor("#95000000"));   
			// biaoshi must change before time(), which reads it to choose the base and to route
			// picks.
			biaoshi=1;
			time();
		}
		
	}
	class jieshuRl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			kaishi.setTextColor(Color.parseColor("#95000000"));
			kaishishi.setTextColor(Color.parseColor("#95000000"));
			maohao.setTextColor(Color.parseColor("#95000000"));
			kaishifen.setTextColor(Color.parseColor("#95000000"));
			jieshu.setTextColor(Color.parseColor("#FF0000"));
			jieshushi.setTextColor(Color.parseColor("#FF0000"));
			maohao1.setTextColor(Color.parseColor("#FF0000"));
			jieshufen.setTextColor(Color.parseColor("#FF0000"));  
			biaoshi=2;
			time();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onResume's SOS target and the service binding made by bindingservice in onCreate.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	}
	@Override
	public void call() {
		// Hands SOS handling to Definition with this screen as context.
		Definition.callSOS(this);
	}
}
