package com.baidu.location.demo;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.service.LocationService;
import com.bluetooth.tools.Definition;

/**
 * Holds the location service the map screens share, and keeps the phone's own position in
 * Definition from a second one that runs as long as the app.
 */
public class LocationApplication extends Application {

	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		locationService = new LocationService(getApplicationContext());
		LocationService phoneLocation = new LocationService(getApplicationContext());
		phoneLocation.registerListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				Definition.bdLongitude = location.getLongitude() + "";
				Definition.bdlatitude = location.getLatitude() + "";
				Definition.addressMap = location.getAddrStr();
			}
		});
		phoneLocation.start();
	}
}
