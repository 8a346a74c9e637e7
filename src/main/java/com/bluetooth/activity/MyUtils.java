package com.bluetooth.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bluetooth.ble.service.BleService;
import com.bluetooth.tools.Definition;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that talk to the tags: binds BleService and keeps the tag's characteristics.
 */
public class MyUtils extends Activity {

	public BleService bleService;

	public ServiceConnection serConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			bleService.initialize();
		}
	};

	/**
	 * 绑定服务
	 */
	public void bindingservice() {
		Intent intent = new Intent(this, BleService.class);
		bindService(intent, serConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * One list of characteristics per service, in the order the tag gives its services.
	 */
	public void displayGattServices(List<BluetoothGattService> gattServices) {
		for (BluetoothGattService gattService : gattServices) {
			Definition.mGattCharacteristics.add(new ArrayList<BluetoothGattCharacteristic>(gattService.getCharacteristics()));
		}
	}
}
