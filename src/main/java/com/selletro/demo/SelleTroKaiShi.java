/*
 * A start click reloads the stored devices, shows a search dialog that cannot be cancelled, posts
 * the timeout and starts an LE scan. Scan results are processed on the UI thread, and the
 * services-discovered broadcast for the picked address ends the flow. The field mark records that
 * a device was picked and a connection requested. The timeout sets disconnectMark when mark is 1,
 * and after that disconnect broadcasts are ignored. onResume claims Definition.callSOS and resets
 * the shared Definition.Time and Definition.flag. onDestroy cancels pending runnables, stops the
 * scan and unbinds the service.
 */
package com.selletro.demo;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.SavePictureService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.SavePicture;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans for BLE devices whose name starts with "AMI" and skips addresses already stored. It
 * connects to the first new device and opens SelleTroXinXiangMu once that device's services
 * are discovered. If none is found within 18 s, a failure dialog is shown.
 */
@SuppressLint("NewApi")
public class SelleTroKaiShi extends MyUtils implements ICallSOS{
    private TextView img_go;    //开始按钮的控件
    private BluetoothManager bluetoothManager;          //蓝牙管理器
    private BluetoothAdapter bluetoothAdapter;          //蓝牙适配器
    private BluetoothDevice bluetoothDevice;            //蓝牙设备
    public String characters;
    private Handler handler = new Handler();            //用于延时任务的Handler
    /**
     * 0 means no device picked yet; the scan callback sets it to 1 and each start click resets it
     * to 0.
     */
    private int mark = 0;                               //连接设备成功标志
    /**
     * Set only by the timeout, and only when a device was already picked; while 1, disconnect
     * broadcasts skip Definition.AddressState.
     */
    private int disconnectMark = 0;                     //超时时已连接设备则忽略断开广播的标志
    private CustomDialog customDialog_search;           //创建自定义dialog对象
    private CustomDialog customDialog_failure;         //创建自定义dialog对象
    private ImageView logo;                             //图像控件
    private SavePictureService savePictureService = new SavePictureService(this);   //实例化读取头像的service对象
    /**
     * Matched case-sensitively against the first three characters of the advertised name.
     */
    private String AMI = "AMI";     //搜索的是AMI开头的蓝牙设备
    /**
     * Replaced from the database on each start click; isExistList matches entries by MAC address.
     */
    private List<BlueDevice> existList = new ArrayList<BlueDevice>();       //获取数据库中已有的蓝牙设备
    private BlueDeviceService blueDeviceService = new BlueDeviceService(this);	  //实例化蓝牙设备的对象

    /**
     * 搜索超时的事件处理
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (mark == 1) {
                disconnectMark = 1;
            }
            customDialog_search.dismiss();                  //关闭搜索中对话框
            if ((mark == 0)) {
                customDialog_failure = new CustomDialog(SelleTroKaiShi.this, R.layout.dialog_searchfailure, R.style.DialogTheme);
                customDialog_failure.setCancelable(false);
                customDialog_failure.show();
                handler.postDelayed(runnable_ble, 500);   //搜索失败的对对话框显示0.5s后关闭
            }
        }
    };
    /**
     * 关闭搜索失败对话框并停止扫描
     */
    private Runnable runnable_ble = new Runnable() {
        @Override
        public void run() {
            customDialog_failure.dismiss();
            handler.removeCallbacks(runnable_ble);
            // With mark at 0 the scan callback never stopped the scan, so it is stopped here.
            scanleDevice(false);
        }
    };

    /*开始添加过程中，搜索同时连接蓝牙*/
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Posting to the UI thread keeps reads and writes of bluetoothDevice and mark on the
            // same thread as the click handler and the receiver.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Names must be longer than three characters: "AMI-01" passes, while "AMI"
                    // alone and "ami1" are rejected.
                    if (device != null && device.getName() != null && device.getName().length()> 3 && device.getName().substring(0, 3).equals(AMI)) {
                        if (!isExistList(device)){		//判断查询的设备是否存在数据库中
                            // Only the first new match after a click is used; results that arrive
                            // after the pick are ignored because bluetoothDevice is no longer
                            // null.
                            if (bluetoothDevice == null) {
                                scanleDevice(false);		//关闭搜索蓝牙设备
                                bleService.connect(device.getAddress());
                                bluetoothDevice = device;
                                mark = 1;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * 对BLE设备进行数据广播
     */
    private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                System.out.println("---------------------->连接设备成功:");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect is acted on only if the timeout has not set disconnectMark and
                // Definition.flag is still set from onResume.
                if (disconnectMark == 0) {
                    if(Definition.flag){            //判断当前是否是App在前台主动断开的蓝牙连接
                        String bluetoothAddress = intent.getStringExtra(
                                "com.example.bluetooth.le.GATT_CHANGED");
                        Definition.AddressState(SelleTroKaiShi.this,bluetoothAddress);
                        Definition.flag = false;            //设置该标识符变量值
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                Definition definition = new Definition();
                definition.ConnectionStatus(intent.getStringExtra(
                        "com.example.bluetooth.le.GATT_CHANGED"));
                Definition.mGattCharacteristics.clear();
                displayGattServices(bleService.getSupportedGattServices());
                // Without a pick, or for any other address, a services-discovered broadcast only
                // refreshes the shared characteristics and does not navigate.
                if (mark == 1) {
                    //广播判断当前防丢器地址是否等于搜索出来的地址
                    if (intent.getStringExtra(
                            "com.example.bluetooth.le.GATT_CHANGED").equals(
                            bluetoothDevice.getAddress())) {	//比对当前连接的蓝牙是否符合我们接收的数据
                        customDialog_search.dismiss();                  //关闭搜索中对话框
                        // Cancelling the timeout keeps the failure dialog from appearing after
                        // navigation.
                        handler.removeCallbacks(runnable);
                        jump();		//搜索连接成功进入下一个页面
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
                Definition.LookingPhone(SelleTroKaiShi.this,intent.
                        getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
            }
        }
    };
    /**
     * 断开的事件处理
     **/
    private Runnable lose = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selletro_kaishi);
        init();
        initData();
        bindingservice();	//当前页面绑定服务
    }
    /*初始化*/
    private void init() {
        logo = (ImageView)findViewById(R.id.logo);
        img_go = (TextView)findViewById(R.id.go);
        img_go.setOnClickListener(new go());
    }
    /*第一次添加进行头像显示*/
    private void logoShow() {
        // The first saved picture is used only if its file still exists; an empty list or a
        // missing file shows the default drawable.
        List<SavePicture> listsavePicture = savePictureService.allSavePicture();
        if (listsavePicture.size() != 0) {
            File file = new File(listsavePicture.get(0).getMainPath());

            if (file.exists()) {
                Uri imagePath = Uri.fromFile(new File(listsavePicture.get(0).getMainPath()));
                logo.setImageURI(imagePath);
            } else {
                logo.setImageResource(R.drawable.zhucetouxiang);
            }
        } else {
            logo.setImageResource(R.drawable.zhucetouxiang);
        }
    }
    /**
     * Closes the page when the hardware lacks Bluetooth LE or no adapter is returned.
     */
    private void initData() {
        // check if can get the bluetooth
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // check non phone
        if (bluetoothAdapter == null) {
            finish();
        }
    }
    /*扫描蓝牙设备的方法*/
    private void scanleDevice(boolean enable) {
        // Both branches pass the same callback instance, which stopLeScan needs in order to stop
        // the scan that startLeScan began.
        if (enable) {
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }
    /*查看当前搜索到的蓝牙在数据库中是否存在*/
    private boolean isExistList(BluetoothDevice device) {
        // Linear search over the stored devices; an empty list yields false, so every matching
        // device counts as new.
        boolean info = false;
        for (BlueDevice db : existList) {
            if (device.getAddress().equals(db.getMacAddress())) {
                info = true;
                break;
            }
        }
        return info;
    }
    /*蓝牙连接成功后进行页面的跳转*/
    private void jump() {
        // setClass makes the intent explicit, so SelleTroXinXiangMu is opened whatever the action
        // string is.
        Intent intent = new Intent("textsasdasdasd");
        Bundle bundle = new Bundle();
        bundle.putString("name",bluetoothDevice.getName());
        bundle.putString("address",bluetoothDevice.getAddress());
        intent.putExtras(bundle);
        intent.setClass(SelleTroKaiShi.this,SelleTroXinXiangMu.class);
        // This page is not finished, so it stays in the back stack behind the next page.
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Definition.callSOS = this;
        // These shared values are reset on every resume, so returning to this page re-arms
        // Definition.flag for disconnect handling.
        Definition.phoneState = 0;
        Definition.Time = 0;
        Definition.flag = true;
        // If Bluetooth is off, the system enable dialog is requested with request code 1 before
        // the receiver is registered.
        if(!(bluetoothAdapter!=null && bluetoothAdapter.isEnabled())){
            if (!bluetoothAdapter.isEnabled()) {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler,1);
            }
        }
        registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());	//注册广播监听事件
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
        // A search still running ends with the page.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnable_ble);
        // Stops a scan still running when the page is destroyed before the timeout or a pick.
        scanleDevice(false);
        //销毁图片控件以释放内存
        Definition.recycle(logo);
        unbindService(serConn);
        bleService = null;
    }

    @Override
    public void call() {
        Definition.callSOS(SelleTroKaiShi.this);
    }

    /*开始按钮的监听事件方法*/
    class go implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Clearing the picked device lets the scan callback accept a new one, and the timeout
            // report the search as failed until then.
            bluetoothDevice = null;		//每次搜索进房初始化防丢器对象
            mark = 0;
            existList = blueDeviceService.allBlueDevice();		//每次添加进行数据库中获取的数据进行刷新
            // A new dialog is built on each click, and customDialog_search points to the latest
            // one.
            customDialog_search = new CustomDialog(SelleTroKaiShi.this,R.layout.dialog_search, R.style.DialogTheme);
            customDialog_search.setCancelable(false);
            customDialog_search.show();
            handler.postDelayed(runnable, 18000);		//查询指定时间后无发现设备 -----超时
            // The scan starts after the timeout is posted, so every scan started here has a
            // pending timeout.
            scanleDevice(true);		//开始扫描蓝牙设备
        }
    }
}
