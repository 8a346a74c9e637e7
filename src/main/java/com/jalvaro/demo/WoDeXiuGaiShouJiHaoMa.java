/*
 * Edits the phone number for a device's loss report and hands it back by starting a new
 * WoDeShengMingDiuShi with the address and a "mark" extra. Saving accepts input only if it parses
 * as a Float and is exactly 11 characters long; empty input just closes the page. Exit sends mark
 * "2", so the other page keeps its stored number. This page makes itself the SOS target in
 * onCreate and gives that up in onDestroy.
 */
package com.jalvaro.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

/**
 * *我的设置--修改手机号码界面

 *
 */
public class WoDeXiuGaiShouJiHaoMa extends MyUtils  implements ICallSOS{
	private RelativeLayout exitRl;
	private ImageView save;
	private EditText et_zhongguohaoma;
	private TextView tv_dangqianshoujihao,tv_haoma;
	private String phone,bleAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_xiugaishoujihaoma);
		init();
		//获取手机号码
		getDataFromIntent();
		bindingservice();
		
		// Set in onCreate rather than onResume, so this page keeps the target only until another
		// page takes it.
		Definition.callSOS=this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
	}
	
	//声明控件并且实例化
	private void init() {
		exitRl=(RelativeLayout) findViewById(R.id.exitRl);
		save=(ImageView) findViewById(R.id.save);
		et_zhongguohaoma=(EditText) findViewById(R.id.zhongguohaoma);
		tv_dangqianshoujihao=(TextView) findViewById(R.id.dangqianshoujihao);
		tv_haoma=(TextView) findViewById(R.id.haoma);
		
		exitRl.setOnClickListener(new exit());
		save.setOnClickListener(new save());
	}
	
	//获取手机号码
	private void getDataFromIntent() {
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		phone=bundle.getString("haoma");
		bleAddress=bundle.getString("address");
		if(phone!=null&&!phone.equals("")){
			tv_haoma.setText(phone);
		}else{
			tv_haoma.setText("");
		}
	}
	
	//======================================================================点击事件
	//修改国内号码返回设备名称页
	class exit implements View.OnClickListener{
		Intent intent=new Intent();
		
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();
			bundle.putString("address", bleAddress);
			// Mark "2" tells the loss page to keep showing the number it has stored.
			bundle.putString("mark", "2");
			intent.putExtras(bundle);
			intent.setClass(WoDeXiuGaiShouJiHaoMa.this, WoDeShengMingDiuShi.class);
			startActivity(intent);
			finish();
			}
		
	}
	
	//＂√＂保存号码并返回设备名称页
	class save implements View.OnClickListener{
		Intent intent=new Intent();
		
		@Override
		public void onClick(View v) {
			//先检测输入类型（空输入留给下面的判断）
			if(et_zhongguohaoma.getText().length()!=0){
				try{
					// Used only as a check: "13812345678" parses and has 11 characters, so it is
					// accepted; "138-1234567" throws, which clears the number view and shows the
					// isnull prompt.
					Float.valueOf(et_zhongguohaoma.getText().toString());
				}catch(NumberFormatException e){
					 tv_haoma.setText("");
						tv_dangqianshoujihao.setText(v.getResources().getString(R.string.isnull));
						return;
				}
			}
			//判断输入框是否为空，及长度
		if(et_zhongguohaoma.getText().length()==11){//有数据加载
			Bundle bundle=new Bundle();
			bundle.putString("address", bleAddress);
			bundle.putString("mark", et_zhongguohaoma.getText().toString());
			intent.putExtras(bundle);
			intent.setClass(WoDeXiuGaiShouJiHaoMa.this, WoDeShengMingDiuShi.class);
			startActivity(intent);
			finish();
		}else if(et_zhongguohaoma.getText().length()==0){//为空返回  
			// Closes without starting the loss page again, so whatever activity is below this one
			// in the stack is shown.
			finish();
		}else{//不为0，但是长度不对
			 // Non-empty input with a length other than 11 clears the shown number and shows the
			 // isnull prompt.
			 tv_haoma.setText("");
			tv_dangqianshoujihao.setText(v.getResources().getString(R.string.isnull));
		}
		}
		
	}
	
	//===================求救回调
	@Override
	public void call() {
		Definition.callSOS(this);
	}
	
	
}
