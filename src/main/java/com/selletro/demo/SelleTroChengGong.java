/*
 * Reads the device address from the launching intent in onCreate and binds the BLE service there.
 * While resumed, it installs itself as Definition.callSOS, marks the app as in front through
 * Definition.phoneState and hands GATT broadcasts to Definition helpers. The next button forwards
 * the address with a "number" extra of "1" and closes this page. onDestroy releases the SOS hook
 * and unbinds the service bound in onCreate.
 */
package com.selletro.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.jalmefen.demo.JalmeFenSheBeiSaoMiao;
import com.fenvibex.efinder.R;

/**
 * Page shown once a device has been added. It passes the stored address on to JalmeFenSheBeiSaoMiao
 * and listens for GATT broadcasts only while it is in front.
 */
public class SelleTroChengGong extends MyUtils implements ICallSOS{
    private TextView img_xiayibu;	//下一步的控件
    private String bleAddress;  //获取上一个页面传过来的地址
    /**
     * 对BLE设备进行数据广播
     */
    private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)){
            }else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Clearing the flag right after handling means only the first disconnect seen
                // while it is true reaches Definition.AddressState.
                if(Definition.flag){            //判断当前是否是App在前台主动断开的蓝牙连接
                    String bluetoothAddress = intent.getStringExtra(
                            "com.example.bluetooth.le.GATT_CHANGED");
                    Definition.AddressState(SelleTroChengGong.this,bluetoothAddress);
                    Definition.flag = false;            //设置该标识符变量值
                }
            }else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
                Definition definition = new Definition();
                definition.ConnectionStatus(intent.getStringExtra(
                        "com.example.bluetooth.le.GATT_CHANGED"));
                // The shared static list is emptied before this discovery's services are passed to
                // displayGattServices.
                Definition.mGattCharacteristics.clear();
                displayGattServices(bleService.getSupportedGattServices());
            }else if("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)){
            }else if("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)){
                Definition.LookingPhone(SelleTroChengGong.this,intent.
                        getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selletro_chenggong);
        init();
        getDataFromIntent();     //获取上一个页面传过来的数据
        bindingservice();
    }
    /*当前页面初始化控件的方法*/
    private void init() {
        img_xiayibu = (TextView)findViewById(R.id.xiayibu);
        img_xiayibu.setOnClickListener(new xiayibu());
    }
    /*获取上一个页面传过来的地址*/
    private void getDataFromIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Requires the launching intent to carry extras; with none, bundle is null and this line
        // throws.
        bleAddress = bundle.getString("address");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This is a static reference, so whichever page resumed last receives call().
        Definition.callSOS = this;
        Definition.phoneState = 0;          //代表前台
        // Paired with the unregister in onPause, so broadcasts are handled only between resume and
        // pause.
        registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() { 
        super.onPause();
        Definition.phoneState = 1;          //代表后台
        unregisterReceiver(myBroadCastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Definition.releaseSOS(this);
        unbindService(serConn);
        // Cleared after unbinding so this page holds no service reference once destroyed.
        bleService = null;
    }

    @Override
    public void call() {
        Definition.callSOS(SelleTroChengGong.this);
    }

    /*下一步监听事件的方法*/
    class xiayibu implements View.OnClickListener {
        /**
         * Created once per listener instance and reused on every click.
         */
        Intent intent = new Intent();
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("address", bleAddress);    //将地址传到下一个页面
            bundle.putString("number","1");
            intent.putExtras(bundle);   //将地址传到下一个页面
            intent.setClass(SelleTroChengGong.this, JalmeFenSheBeiSaoMiao.class);
            startActivity(intent);
            // Finishing removes this page from the back stack, so going back from the next page
            // skips it.
            SelleTroChengGong.this.finish();
        }
    }
}
