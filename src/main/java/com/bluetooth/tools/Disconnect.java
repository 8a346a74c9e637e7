/*
 * Scans for Bluetooth LE devices whose names begin with "AMI". On the first match it stops
 * scanning and posts that device's MAC address, with Definition.addressMap, to the server, unless
 * a stored BlueDevice with connect value 0 already has the same address. judge() starts the scan
 * only when an adapter exists and is enabled. The scan callback passes each match to task through
 * handler, and task stops the scan before the database check. bindingservice() separately binds
 * BleService and initializes it once the connection arrives.
 */
package com.bluetooth.tools;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.bluetooth.ble.service.BleService;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 断开连接,即丢失手机
 *
 */
@SuppressLint("NewApi")
public class Disconnect {
	
	public BleService bleService;
	
	private BlueDevice blueDevice;
	
	private Context context;
	
	//重连
	private int reconnection;
	
	/**
	 * Created with the object, so task runs on the looper of the thread that constructed
	 * Disconnect. Scan callbacks post to it instead of running task directly.
	 */
	private Handler handler = new Handler();
	
	//蓝牙管理类
	private BluetoothManager bluetoothManager;
	
	//蓝牙适配器
	private BluetoothAdapter bluetoothAdapter;
	
	//蓝牙设备
	private BluetoothDevice bluetoothDevice = null;
	
	private int tag = 0;
	
	//mac地址
	private String macAddress;
	
	//设备名称
	private String deviceName;
	
	//判断是否AMI设备的名称前缀
	private String AMI = "AMI";
	
	//通知栏
	@SuppressWarnings("unused")
	NotificationManager nManager = null;
	
	//本地操作类
	private BlueDeviceService blueDeviceService = new BlueDeviceService(null);
	
	//记录蓝牙搜索的状态
	private int closeLescan = 0;
	
	public Disconnect(Context context) {
		this.context = context;
	}

	/**
	 * 绑定服务
	 */
	public void bindingservice() {
		Intent gattServiceIntent = new Intent(context, BleService.class);
		context.bindService(gattServiceIntent, serConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 判断手机是否支持蓝牙
	 */
	public void judge() {
		
		//蓝牙管理类
		bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		
		//蓝牙适配器
		bluetoothAdapter = bluetoothManager.getAdapter();
		
		//判断是否支持蓝牙功能
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			scanleDevice(true);
		}
	}

	/**
	 * 停止扫描设备
	 */
	public void stopScanle() {
		scanleDevice(false);
	}
	
	/**
	 * 开始或停止扫描设备
	 * @param enable
	 */
	private void scanleDevice(final boolean enable) {
		// closeLescan records whether a scan is running. Because of it, stopScanle() before
		// judge() has started anything does nothing and never touches the still-null adapter.
		if(enable) {
			bluetoothAdapter.startLeScan(leScanCallback);
			closeLescan = 1;
		}else{
			//只有正在搜索时才停止
			if (closeLescan ==1 ) {
				closeLescan = 0;
				bluetoothAdapter.stopLeScan(leScanCallback);
			}
		}
	}
	
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if(device != null) {
				if(device.getName() != null) {
					// Names must be longer than three characters: "AMI1" matches, while "AMI"
					// alone (length 3) is skipped.
					if (device.getName().length() > 3 ) {
						if(device.getName().substring(0, 3).equals(AMI)) {
							bluetoothDevice = device;
							// Only the latest matched device is kept, and a burst of scan results
							// may queue task several times before it runs.
							handler.post(task);
						}
					}
				}
			}
		}
	};
	
	private Runnable task = new Runnable() {
		
		@Override
		public void run() {
			if(bluetoothDevice != null) {
				// Drops any further queued runs of task, so one match leads to one lookup and at
				// most one upload.
				handler.removeCallbacks(task);
				macAddress = bluetoothDevice.getAddress();
				scanleDevice(false);
				List<BlueDevice> listBlueDevice = blueDeviceService.allBlueDevice();
				// flag turns false on any pass that does not return. With a non-empty list, the
				// upload therefore happens unless some stored device has connect 0 and this MAC.
				// Example: one stored row with connect 1 and the same MAC sets flag false and
				// posts; one row with connect 0 and the same MAC returns with nothing sent.
				boolean flag = true;
				if(listBlueDevice.size() > 0) {
					for(int i=0; i<listBlueDevice.size(); i++) {
						if(listBlueDevice.get(i).getConnect() == 0) {
							if(listBlueDevice.get(i).getMacAddress().equals(bluetoothDevice.getAddress())) {
								return;
							}
						}
						flag = false;
					}
				}else {
					// No stored devices at all, so the position is posted right away.
					paramsHttp();
				}
				if(!flag) {
					//提交地理座标
					paramsHttp();
				}
			}
		}
	};
	
	/**
     * 用来管理服务的生命周期
     */
    public ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bleService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bleService stays null from bindingservice() until this callback runs, and
            // onServiceDisconnected sets it back to null.
            bleService = ((BleService.LocalBinder) service).getService();
            bleService.initialize();
        }
    };
    
    /**
     * 提交地理座标
     */
    private void paramsHttp() {
		RequestParams params = new RequestParams();
		// macAddress was set by task from the matched device just before this call.
		params.addQueryStringParameter("macAddress", macAddress);
		params.addQueryStringParameter("lookDetailAddress", Definition.addressMap);
		HttpUtils http = new HttpUtils();
		// 1000 * 10 ms gives this HttpUtils instance a cache expiry of 10 seconds.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.POST,
				Definition.ip + "/deviceLose/addDeviceLookAddress.do",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					// The success response is ignored; only failures are logged, with their
					// exception code.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("JOSN", error.getExceptionCode() + "==异常======" + msg);
					}
				});
	}

}
