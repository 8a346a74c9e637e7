/*
 * Manages the GATT links to the tags. connect opens an attempt kept in connecting by address, and
 * the callback moves it into Definition.gattMap once connected, then discovers services and turns
 * on press notifications. Connection changes and notifications are posted to a Handler and handled
 * in stateChange and changed, which send com.example.bluetooth.le broadcasts carrying the address
 * as the GATT_CHANGED extra. A loop retries every address in disConnDevices every 10 s and
 * restarts the Disconnect scan. The list is filled from saved tags on create, and each dropped tag
 * is added again unless it is marked connect 2.
 */
package com.bluetooth.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.Disconnect;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the tags' GATT connections (Definition.gattMap) and turns their events into the
 * com.example.bluetooth.le broadcasts the screens listen for.
 */
public class BleService extends Service {

	// The tag's protocol: a press notifies 0xAA and a long press 0xBB on PRESS, commands go to WRITE
	// (ring AA 03 05 35, rename "BB00" + hex of the name), BATTERY_LEVEL reads one byte 0-64.
	public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID PRESS = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	/**
	 * Client configuration descriptor; writing the enable value to the one on PRESS asks the tag
	 * to send its press notifications.
	 */
	public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Prefix of every action and extra key; for example broadcastUpdate("ACTION_GATT_CONNECTED",
	 * a) sends action com.example.bluetooth.le.ACTION_GATT_CONNECTED with extra
	 * com.example.bluetooth.le.GATT_CHANGED set to a.
	 */
	private static final String ACTION = "com.example.bluetooth.le.";

	/**
	 * Saved tags that dropped away; auto-connect tries them until they come back.
	 */
	public List<String> disConnDevices = new ArrayList<String>();

	/**
	 * Set by initialize; connect calls getRemoteDevice on it, so initialize must have found an
	 * adapter before any connect.
	 */
	private BluetoothAdapter bluetoothAdapter;

	// Connection attempts not yet answered, by address.
	private Map<String, BluetoothGatt> connecting = new HashMap<String, BluetoothGatt>();

	/**
	 * The gatt of the tag whose services were discovered last; getSupportedGattServices reads it,
	 * so it answers for that tag only and is null before the first discovery.
	 */
	private BluetoothGatt servicesGatt;

	/**
	 * Built with the service on the main thread, so everything posted to it, the auto-connect
	 * rounds and the GATT events alike, runs there one at a time.
	 */
	private Handler handler = new Handler();

	// Scans for AMI tags and reports where lost ones are seen.
	private Disconnect scan = new Disconnect(this);

	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		// Any sender of ACTION_LESCAN_STOP stops the running scan but not the loop, which starts
		// the scan again on its next round.
		registerReceiver(lescanStop, new IntentFilter("ACTION_LESCAN_STOP"));
		// Saved tags that are not marked lost (connect 2) reconnect through auto-connect.
		for (BlueDevice blueDevice : blueDeviceService.allBlueDevice()) {
			if (blueDevice.getConnect() != 2 && !Definition.gattMap.containsKey(blueDevice.getMacAddress())) {
				disConnDevices.add(blueDevice.getMacAddress());
			}
		}
		// Runs the first round at once; each round schedules the next until onDestroy removes it.
		startAutoConn();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAutConn();
		unregisterReceiver(lescanStop);
	}

	public boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		return bluetoothAdapter != null;
	}

	/**
	 * Starts a connection; a former attempt to the same address is dropped.
	 */
	public void connect(String address) {
		BluetoothGatt gatt = connecting.remove(address);
		if (gatt != null) {
			gatt.close();
		}
		// autoConnect false makes one direct attempt whose outcome arrives in gattCallback;
		// keeping it under the address lets a later connect or disconnect close it.
		connecting.put(address, bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback));
	}

	/**
	 * Leaves the tag on purpose: no disconnect broadcast follows.
	 */
	public void disconnect(String address) {
		// Tries the live link first, then a pending attempt. Taking the gatt out of gattMap before
		// disconnecting makes stateChange treat the later callback as a failed attempt, which only
		// closes it. So no disconnect broadcast follows and the address is not queued for
		// auto-connect.
		BluetoothGatt gatt = Definition.gattMap.remove(address);
		if (gatt == null) {
			gatt = connecting.remove(address);
		}
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
	}

	public void startAutoConn() {
		handler.post(autoConn);
	}

	public void stopAutConn() {
		handler.removeCallbacks(autoConn);
		// Also ends a scan already running.
		scan.stopScanle();
	}

	private Runnable autoConn = new Runnable() {

		@Override
		public void run() {
			// Each connect closes the attempt from the round before, so an address never has more
			// than one attempt open.
			for (String address : disConnDevices) {
				connect(address);
			}
			// The scan stops at each AMI tag it sees; every round starts it again.
			scan.stopScanle();
			scan.judge();
			handler.postDelayed(this, 10000);
		}
	};

	private BroadcastReceiver lescanStop = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			scan.stopScanle();
		}
	};

	public void readRssi(String address) {
		// Only for an address with a live link; the value comes back in onReadRemoteRssi as
		// ACTION_DATA_RSSI with EXTRA_RSSI.
		Definition.gattMap.get(address).readRemoteRssi();
	}

	public void deviceElectricity(String address) {
		BluetoothGatt gatt = Definition.gattMap.get(address);
		if (gatt != null) {
			// The level arrives later in onCharacteristicRead; for an address without a live link
			// nothing is sent.
			gatt.readCharacteristic(gatt.getService(BATTERY).getCharacteristic(BATTERY_LEVEL));
		}
	}

	public void writeToDevice(String address, byte[] value) {
		BluetoothGatt gatt = Definition.gattMap.get(address);
		if (gatt != null) {
			// Example: MathUtils.HexString2Bytes("AA030535") gives the four ring bytes passed in
			// as value.
			BluetoothGattCharacteristic characteristic = gatt.getService(SERVICE).getCharacteristic(WRITE);
			characteristic.setValue(value);
			gatt.writeCharacteristic(characteristic);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return servicesGatt.getServices();
	}

	private void broadcastUpdate(String action, String address) {
		sendBroadcast(new Intent(ACTION + action).putExtra(ACTION + "GATT_CHANGED", address));
	}

	private void broadcastUpdate(String action, String address, String data) {
		// As above with EXTRA_DATA added; a press 0xAA gives the text "AA", a battery read gives
		// decimal text such as "50".
		sendBroadcast(new Intent(ACTION + action).putExtra(ACTION + "GATT_CHANGED", address)
				.putExtra(ACTION + "EXTRA_DATA", data));
	}

	/**
	 * Runs on the main thread: the alarms show toasts and dialogs.
	 */
	private void stateChange(BluetoothGatt gatt, int newState) {
		final String address = gatt.getDevice().getAddress();
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// The attempt has its answer, so it leaves connecting; from here the gatt is held in
			// gattMap.
			connecting.remove(address);
			if (disConnDevices.remove(address)) {
				// A saved tag back after a drop: its reconnection alert.
				BlueDevice blueDevice = blueDeviceService.selectBlueDevice(address);
				if (blueDevice != null && blueDevice.getReconnection() == 1) {
					// The toast shows the saved name from its fourth character on.
					ToastUtils.showToast(this, blueDevice.getDeviceName().substring(3) + ":" + getString(R.string.theConnected));
				}
			}
			Definition.gattMap.put(address, gatt);
			broadcastUpdate("ACTION_GATT_CONNECTED", address);
			// Discovery starts only once the gatt is in gattMap, so reads and writes by address
			// work by the time ACTION_GATT_SERVICES_DISCOVERED arrives.
			gatt.discoverServices();
		} else if (Definition.gattMap.get(address) == gatt) {
			// A lost connection.
			Definition.gattMap.remove(address);
			// Only the gatt still mapped for the address counts as a lost link; one removed by
			// disconnect or replaced by a newer link goes to the failed-attempt branch instead.
			gatt.close();
			broadcastUpdate("ACTION_GATT_DISCONNECTED", address);
			BlueDevice blueDevice = blueDeviceService.selectBlueDevice(address);
			// Tags marked connect 2 stay lost; the contains check keeps duplicates out, so each
			// round connects an address once.
			if (blueDevice != null && blueDevice.getConnect() != 2 && !disConnDevices.contains(address)) {
				disConnDevices.add(address);
			}
			// CameraActivity sets phoneState to 0 while it is in front and to 1 when it pauses;
			// any non-zero state raises the loss alert through Definition.
			if (Definition.phoneState != 0) {
				Definition.HomeAddressState(this, address);
			}
		} else {
			// A failed attempt.
			if (connecting.get(address) == gatt) {
				// Removes the entry only if it is this attempt, so a newer attempt under the same
				// address stays pending.
				connecting.remove(address);
			}
			gatt.close();
		}
	}

	/**
	 * Runs on the main thread.
	 */
	private void changed(String address, int value) {
		// 0xBB is the long press: it is broadcast without data and starts the recorder if one is
		// set, otherwise the SOS call.
		if (value == 0xBB) {
			broadcastUpdate("ACTION_GATT_CHANGED_LONG", address);
			if (Definition.iRecoder != null) {
				Definition.iRecoder.recoder();
			} else if (Definition.callSOS != null) {
				// Login binds this service before any screen sets callSOS.
				Definition.callSOS.call();
			}
			return;
		}
		// Every other value is broadcast as two upper-case hex digits; for example 170 becomes
		// "AA".
		broadcastUpdate("ACTION_DATA_AVAILABLE", address, String.format("%02X", value));
		if (value == 0xAA) {
			// With phoneState 0 the press goes to the screen in front as ACTION_GATT_CHANGED,
			// which the camera takes as its shutter; otherwise the find-phone alert starts.
			if (Definition.phoneState == 0) {
				broadcastUpdate("ACTION_GATT_CHANGED", address);
			} else {
				Definition.ServiceLookingPhone(this, address);
			}
		}
	}

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			// GATT callbacks arrive on a Binder thread; posting keeps stateChange on the handler's
			// thread together with the auto-connect rounds that share connecting and
			// disConnDevices.
			handler.post(new Runnable() {

				@Override
				public void run() {
					stateChange(gatt, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Set for each tag that finishes discovery, so it always points at the last one.
			servicesGatt = gatt;
			BluetoothGattCharacteristic press = gatt.getService(SERVICE).getCharacteristic(PRESS);
			// Both steps are needed: the local flag routes notifications to
			// onCharacteristicChanged, and the descriptor write asks the tag to send them.
			gatt.setCharacteristicNotification(press, true);
			BluetoothGattDescriptor descriptor = press.getDescriptor(CCC);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
			broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED", gatt.getDevice().getAddress());
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			sendBroadcast(new Intent(ACTION + "ACTION_DATA_RSSI")
					.putExtra(ACTION + "GATT_CHANGED", gatt.getDevice().getAddress())
					.putExtra(ACTION + "EXTRA_RSSI", rssi));
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The battery level, 0-64, as decimal text.
			broadcastUpdate("ACTION_DATA_AVAILABLE", gatt.getDevice().getAddress(),
					String.valueOf(characteristic.getValue()[0] & 0xFF));
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The first byte is read now, as an unsigned 0-255 value, so the posted work gets the
			// value of this notification.
			final int value = characteristic.getValue()[0] & 0xFF;
			handler.post(new Runnable() {

				@Override
				public void run() {
					changed(gatt.getDevice().getAddress(), value);
				}
			});
		}
	};
}
