/*
 * Shows a map centred on a location, reverse-geocodes that location and pins the address in a
 * marker whose behaviour depends on the "mark" intent extra. With mark "1" the marker follows each
 * network fix, and with "3" it stays on the latitude and longitude passed in the intent. With "2"
 * it also draws a radius circle sized by a seek bar, records the address as a disturb row, and the
 * confirm button saves the chosen radius. In onCreate, init must run before getDataFromIntent, and
 * the map must exist before location updates start, because the listener draws on mMap. A bound
 * BLE service and a GATT broadcast receiver run alongside, following the activity lifecycle.
 */
package com.google.demo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.ble.service.BleService;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.entity.Distance;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.tools.Definition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvibex.efinder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyLocationDemoActivity extends FragmentActivity implements  SeekBar.OnSeekBarChangeListener,GoogleMap.OnMarkerDragListener {
	
	private GoogleMap mMap;
	private LocationManager locationManager;
	/**
	 * Filled from intent extras: mark selects the mode, latitude and longitude are only plotted
	 * when mark is "3", and a longitude of "BB" changes the title.
	 */
	private String longitude,latitude,addressMap,mark;
	private String DATA_ONE = "1";
	private String DATA_TWO = "2";
	private String DATA_THREE = "3";
	private String DATA_Four = "BB";
	private TextView address = null;
	private Geocoder geocoder;
	private TextView title,distance,determine;
	private List<Address> list = null;
	private RelativeLayout exitRl;
	private SeekBar mSeekBar;
	/**
	 * One circle is added per fix in mode "2", and onProgressChanged resizes every circle in this
	 * list.
	 */
	private List<DraggableCircle> mCircles = new ArrayList<DraggableCircle>(1);
	private DraggableCircle circle;
	private RelativeLayout ll;
	/**
	 * Becomes 1 after the branch that inserts while rows already exist, so that branch inserts at
	 * most once per activity instance.
	 */
	private int tag = 0;
	/**
	 * Radius chosen on the seek bar, never below 20; circles use distanceTo + 100 metres.
	 */
	private float distanceTo;
	private Distance toDistance;
	private Disturb disturb;
	private DisturbService disturbService = new DisturbService(this);
	private DistanceService distanceService = new DistanceService(this);
	
	
	public BleService bleService;
	/******蓝牙连接  绑定service**/
	public ServiceConnection serConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleService = ((BleService.LocalBinder) service).getService();
			// If the service cannot initialise, the activity closes.
			if (!bleService.initialize()) {
				finish();
			}
		}
	};
	
	/**位置监听**/
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(android.location.Location location) {
            try {
            	if(mark.equals(DATA_THREE)){
            		// Mode "3" geocodes the intent strings and uses the fix only as a trigger; a
            		// non-numeric string throws NumberFormatException, which the IOException catch
            		// does not handle.
            		list = geocoder.getFromLocation(Double.valueOf(latitude), Double.valueOf(longitude), 1);
            	}else {
            		list = geocoder.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
            	}
			} catch (IOException e) {
				e.printStackTrace();
				list = null;
			}
            // No address for this fix (no network, or no match): the map waits for the next one.
            if (list == null || list.isEmpty()) {
            	return;
            }
            // Clearing drops the previous marker and circles, so each fix redraws from scratch.
            mMap.clear();
            LatLng latLng;
            if(mark.equals(DATA_THREE)){
            	 latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            }else {
            	 latLng = new LatLng(location.getLatitude(),location.getLongitude());
            }
            
            if(mark.equals(DATA_ONE) || mark.equals(DATA_THREE)){
            	mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    			// The first three characters of the first address line become the title and the
    			// rest the snippet, e.g. "ABCDEF" gives "ABC" and "DEF"; a line shorter than three
    			// characters throws.
    			mMap.addMarker(new MarkerOptions().title(list.get(0).getAddressLine(0).substring(0, 3))
    					.snippet(list.get(0).getAddressLine(0).substring(3)).position(latLng)).showInfoWindow();
            }
            if(mark.equals(DATA_TWO)){
            	// Zoom is reset to 15 on every fix in mode "2" before the camera is recentred.
            	mMap.moveCamera(CameraUpdateFactory.zoomTo(15.f));
    			mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    			mMap.addMarker(new MarkerOptions().title(list.get(0).getAddressLine(0).substring(0, 3))
    					.snippet(list.get(0).getAddressLine(0).substring(3)).position(latLng)).showInfoWindow();
    			 // With distanceTo 20 the circle radius is 120 m; the constructor recomputes this
    			 // same value from distanceTo rather than using its argument.
    			 circle = new DraggableCircle(latLng,distanceTo+100);
    			mCircles.add(circle);
    			
    			disturb = new Disturb();
    			List<Disturb> listDisturb = disturbService.allDisturb();
    			// With no stored disturb rows, the current full address line is saved
    			// unconditionally. With rows present, one more is added only if fewer than three
    			// exist, no stored one has the same full address, and tag is still 0.
    			if(listDisturb.size()!=0){
    				boolean flag = false;
    				for (int i = 0; i < listDisturb.size(); i++) {
    					if(listDisturb.get(i).getDormancyAddress().equals(list.get(0).getAddressLine(0))){
    						flag = true;
						}
    				}
    				if(listDisturb.size()<3 && !flag && tag == 0){
    					tag = 1;
    					// Stores the raw fix coordinates, not the intent strings. Trace: an empty
    					// table inserts A; a later fix at A matches and is skipped; a fix at B
    					// inserts and sets tag, after which nothing more is added.
    					disturb.setLongitude(location.getLongitude()+"");
    					disturb.setLatitude(location.getLatitude()+"");
    					disturb.setDormancyAddress(list.get(0).getAddressLine(0));
    					disturbService.insertDisturb(disturb);
    				}
    			}else {
    				disturb.setLongitude(location.getLongitude()+"");
    				disturb.setLatitude(location.getLatitude()+"");
    				// This branch leaves tag at 0, so a later fix at a new address can still be
    				// inserted.
    				disturb.setDormancyAddress(list.get(0).getAddressLine(0));
    				disturbService.insertDisturb(disturb);
				}
            }
            
        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status,Bundle extras) {}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_location_demo);
		init();
		bindingservice();
		// Needs the views found by init, because it sets their text and visibility.
		getDataFromIntent();
		// Only opens location settings when GPS is off, without waiting for a result; updates
		// below come from the network provider either way.
		initGPS();
		setUpMapIfNeeded();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A zero time and distance delivers every network fix to locationListener.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0,0, locationListener);
	}

	
	private void init() {
		geocoder = new Geocoder(this);
		title = (TextView) findViewById(R.id.title);
		address = (TextView) findViewById(R.id.address);
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		exitRl.setOnClickListener(new exit());
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		distance = (TextView) findViewById(R.id.distance);
		determine = (TextView) findViewById(R.id.queding);
		ll = (RelativeLayout) findViewById(R.id.ll);
		mSeekBar.setOnSeekBarChangeListener(this);
		determine.setOnClickListener(new determine());
	}
	
	class exit implements OnClickListener{
		public void onClick(View v) {
			finish();
		}
	}
	
	class determine implements OnClickListener{
		public void onClick(View v) {
			toDistance = new Distance();
			// Always writes row id 1 with the current radius; getDataFromIntent reads the first
			// stored row back as the seek bar start value.
			toDistance.setId(1);
			toDistance.setToDistance(distanceTo);
			distanceService.updateDistance(toDistance);
			finish();
		}
	}
	
	public void bindingservice() {
		Intent gattServiceIntent = new Intent(MyLocationDemoActivity.this,BleService.class);
		bindService(gattServiceIntent, serConn, BIND_AUTO_CREATE);
	}
	
	private void getDataFromIntent() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		longitude = bundle.getString("longitude");
		latitude = bundle.getString("latitude");
		addressMap = bundle.getString("addressMap");
		mark = bundle.getString("mark");
		
		// An address is treated as absent when it is null, empty, or the literal text "null".
		if(addressMap != null && !addressMap.equals("") && !addressMap.equals("null")){
			title.setText(getResources().getString(R.string.duankaiweizhi));
			address.setVisibility(View.VISIBLE);
			address.setText(getResources().getString(R.string.positioning) + addressMap);
		}else {
			title.setText(getResources().getString(R.string.lookmap));
		}
		
		if(mark.equals(DATA_TWO)){
			ll.setVisibility(View.VISIBLE);
			distance.setVisibility(View.VISIBLE);
			determine.setVisibility(View.VISIBLE);
			title.setText(getResources().getString(R.string.disturbing));
			// Since init registered the seek bar listener earlier, setProgress here can update
			// distanceTo through onProgressChanged.
			List<Distance> listDistance = distanceService.allDistance();
			mSeekBar.setMax(100);
			// Reads the first row, so an empty table throws here; the loop below rewrites the
			// label for each row, leaving the last row's value shown.
			mSeekBar.setProgress((int) listDistance.get(0).getToDistance());
			for (Distance storedDistance : listDistance) {
	        	distance.setText(getResources().getString(R.string.scope) + storedDistance.getToDistance() + getResources().getString(R.string.m));
	        }
		}
		// Checked last, so this title overrides both the address title and the mode "2" title.
		if(DATA_Four.equals(longitude)){
			title.setText(getResources().getString(R.string.xunzhaoquyu));
		}
	}
  
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
							R.id.map)).getMap();
			// If the fragment yields no map, the zoom and my-location setup is skipped.
			if (mMap != null) {
				mMap.moveCamera(CameraUpdateFactory.zoomTo(15.f));
				mMap.setMyLocationEnabled(false);
			}
		}
	}
  
	 /**
	  * Wraps a map Circle; the stored radius field is not used to size it, since sizing always
	  * reads distanceTo.
	  */
	 private class DraggableCircle {
			private final Circle circle;
			private double radius;
			
		    public DraggableCircle(LatLng center, double radius) {
		    	this.radius = radius;
		    	circle = mMap.addCircle(new CircleOptions().center(center).radius(distanceTo+100).strokeWidth(5).strokeColor(Color.BLACK).fillColor(Color.HSVToColor(
		                60, new float[]{210, 1, 1})));
		    }
		    public boolean onMarkerMoved(Marker marker) {
		        circle.setCenter(marker.getPosition());
		        return true;
		    }
		    
		    public void onStyleChange() {
		    	 circle.setFillColor(Color.HSVToColor(60, new float[]{210, 1, 1}));
		    	 // Called from onProgressChanged so existing circles track the new radius.
		    	 circle.setRadius(distanceTo+100);
		    }
		}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Progress 5 shows and stores 20; progress 75 shows and stores 75.
		if(progress <20){
			distance.setText(getResources().getString(R.string.scope) + 20 + getResources().getString(R.string.m));
			distanceTo = 20;
		}else {
			distance.setText(getResources().getString(R.string.scope) + progress + getResources().getString(R.string.m));
			distanceTo = progress;
		}
		 for (DraggableCircle draggableCircle : mCircles) {
			draggableCircle.onStyleChange();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	
	private void initGPS() {
		LocationManager alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Nothing is needed when GPS is already enabled.
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		} else {
			Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(in, 0);
		}
	}
	
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Matches GATT action strings; only disconnect, service discovery and the changed
			// action trigger work.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// 连接到GATT服务器
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// 从GATT服务器断开
				if(Definition.flag){
					Definition.AddressState(MyLocationDemoActivity.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag=false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// 发现GATT服务器
					Definition definition = new Definition();
					definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// 可以使用数据
				
			} else if ("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
				
			}else if("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)){
				Definition.LookingPhone(MyLocationDemoActivity.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// phoneState is 0 while this screen is in front and 1 once paused; register and unregister
		// are paired in onResume and onPause.
		Definition.phoneState=0;
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Definition.phoneState=1;
		unregisterReceiver(myBroadCastReceiver);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (locationManager != null) {
			// Stops fix delivery so the listener no longer touches the map after destruction; the
			// service bound in onCreate is then unbound.
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		unbindService(serConn);
		bleService = null;
	}

}
