// Stand-in for the Baidu location SDK's LocationClient, because the Baidu SDK is native-only: turns Android's location fixes and Geocoder addresses into BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location fix) {
			BDLocation location = new BDLocation();
			location.setLatitude(fix.getLatitude());
			location.setLongitude(fix.getLongitude());
			// Every fix is reported as TypeNetWorkLocation here, GPS fixes included, while the
			// Baidu SDK reports GPS fixes as TypeGpsLocation.
			location.locType = BDLocation.TypeNetWorkLocation;
			if (option.isNeedAddress) {
				location.addrStr = address(fix);
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}

		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public LocationClientOption getLocOption() {
		return option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** Network fixes unless the mode is Device_Sensors, GPS fixes unless it is Battery_Saving, every scanSpan ms. */
	public void start() {
		locationManager.removeUpdates(fixes);
		if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors) {
			// A scanSpan below 1000, including the default 0, asks Android for updates as often as
			// it sends them, while the Baidu SDK then locates only once.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, fixes, Looper.getMainLooper());
		}
		if (option.locationMode != LocationClientOption.LocationMode.Battery_Saving) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, fixes, Looper.getMainLooper());
		}
		started = true;
	}

	public void stop() {
		locationManager.removeUpdates(fixes);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	private String address(Location fix) {
		List<Address> found;
		try {
			found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
		} catch (IOException e) {
			return null;
		}
		if (found == null || found.isEmpty()) {
			return null;
		}
		Address first = found.get(0);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
			if (i > 0) {
				text.append(", ");
			}
			text.append(first.getAddressLine(i));
		}
		return text.toString();
	}
}
