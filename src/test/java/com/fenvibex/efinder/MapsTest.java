/*
 * Checks the two map screens reached from Disabled's quiet-place entry: the Baidu one without Play
 * services and the Google one with them. Each step sends a location through fix, which posts it
 * via the shadow LocationManager and idles the looper. addressAt sets the address that the
 * screen's own Geocoder returns. Results are read from the map's overlays, markers and circles and
 * from the DisturbService and DistanceService tables: a fix at a known place must be stored once,
 * and the chosen radius must be saved on confirm.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.demo.LocationApplication;
import com.baidu.location.demo.LocationFilter;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.yoursettings.Disabled;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.demo.MyLocationDemoActivity;
import com.jalvaro.demo.JalvaRo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MapsTest extends AppTest {

	@Test
	public void baiduFixSavesQuietPlaceAndRadius() {
		LocationFilter map = openFromDisabled(LocationFilter.class).get();
		// On the Baidu screen the geocoder sits in the location service's client object, not in
		// the activity, so the address is set there.
		Object client = ReflectionHelpers.getField(((LocationApplication) app).locationService, "client");
		addressAt(client, "1 Quiet Lane, Springfield");
		fix(31.23, 121.47);
		List<Disturb> places = new DisturbService(app).allDisturb();
		assertEquals(1, places.size());
		assertEquals("1 Quiet Lane, Springfield", places.get(0).getDormancyAddress());
		// Latitude is stored as text, in the double's string form.
		assertEquals("31.23", places.get(0).getLatitude());
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals(121.47, ((MarkerOptions) baidu.getOverlays().get(0)).getPosition().longitude, 1e-9);
		assertEquals(31.23, baidu.getInfoWindow().getPosition().latitude, 1e-9);

		fix(31.23, 121.47);
		assertEquals("the same place is kept once", 1, new DisturbService(app).allDisturb().size());
		((SeekBar) map.findViewById(R.id.seekBar1)).setProgress(60);
		click(map, R.id.queding);
		assertTrue(map.isFinishing());
		assertEquals(60.0, new DistanceService(app).allDistance().get(0).getToDistance(), 0);
	}

	@Test
	public void baiduMarksTheTagsDisconnectPoint() {
		BlueDevice tag = new BlueDevice();
		tag.setDeviceName("AMIBag");
		tag.setMacAddress("AA:BB:CC:00:00:03");
		tag.setLatitude("39.9");
		tag.setLongitude("116.4");
		tag.setAddressMap("Station Square");
		new BlueDeviceService(app).insertBlueDevice(tag);
		// Opening the disconnect point from the tag screen hands the tag's stored coordinates and
		// address to the map.
		JalvaRo jalvaRo = start(JalvaRo.class, "address", "AA:BB:CC:00:00:03", "state", "0");
		click(jalvaRo, R.id.duankaiweizhiRl);
		LocationFilter map = Robolectric.buildActivity(LocationFilter.class, nextStarted()).setup().get();
		assertTrue(((TextView) map.findViewById(R.id.address)).getText().toString().endsWith("Station Square"));
		// A fix that arrives after opening must not add a marker or move the map away from the
		// tag's stored point.
		fix(31.23, 121.47);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		assertEquals(1, baidu.getOverlays().size());
		assertEquals(39.9, ((MarkerOptions) baidu.getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(116.4, baidu.getMapStatus().target.longitude, 1e-9);
	}

	@Test
	public void googleFixSavesQuietPlacesAndRadius() {
		PackageInfo services = new PackageInfo();
		services.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(services);
		ActivityController<MyLocationDemoActivity> first = openFromDisabled(MyLocationDemoActivity.class);
		MyLocationDemoActivity map = first.get();
		GoogleMap google = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// a fix the Geocoder finds no address for draws and keeps nothing
		fix(31.23, 121.47);
		assertEquals(0, google.getMarkers().size());
		assertEquals(0, new DisturbService(app).allDisturb().size());
		addressAt(map, "1 Quiet Lane, Springfield");
		fix(31.23, 121.47);
		Marker marker = google.getMarkers().get(0);
		// The marker title holds the first three characters of the address line, and the snippet
		// holds everything after them.
		assertEquals("1 Q", marker.getTitle());
		assertEquals("uiet Lane, Springfield", marker.getSnippet());
		Circle circle = google.getCircles().get(0);
		assertEquals(31.23, circle.getCenter().latitude, 1e-9);
		// The radius is 120 before the bar moves and 150 at progress 50, while the saved distance
		// below is the progress value, not the drawn radius.
		assertEquals(120, circle.getRadius(), 0);
		((SeekBar) map.findViewById(R.id.seekBar1)).setProgress(50);
		assertEquals(150, circle.getRadius(), 0);
		click(map, R.id.queding);
		assertTrue(map.isFinishing());
		assertEquals(50.0, new DistanceService(app).allDistance().get(0).getToDistance(), 0);

		// The first screen is torn down, so only the second one is left to receive the following
		// fixes.
		first.pause().stop().destroy();
		map = openFromDisabled(MyLocationDemoActivity.class).get();
		addressAt(map, "2 Harbour Road, Springfield");
		fix(31.25, 121.5);
		// Two fixes at the new place add one row, and the earlier place is kept, which makes two
		// rows in insertion order.
		fix(31.25, 121.5);
		List<Disturb> places = new DisturbService(app).allDisturb();
		assertEquals(2, places.size());
		assertEquals("1 Quiet Lane, Springfield", places.get(0).getDormancyAddress());
		assertEquals("2 Harbour Road, Springfield", places.get(1).getDormancyAddress());
	}

	/** Disabled's quiet-place entry opens the map screen Play services' presence picks. */
	private <T extends Activity> ActivityController<T> openFromDisabled(Class<T> screen) {
		click(start(Disabled.class), R.id.disturbing);
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Returns the controller rather than the activity, so a caller can drive the lifecycle, as
		// the Google test does.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The address the owner's own Geocoder (Robolectric keeps results per instance) answers. */
	private static void addressAt(Object geocoderOwner, String line) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		// Reads the private geocoder field of whichever object owns it and extracts its shadow;
		// results are kept per instance, so a different Geocoder would return nothing.
		ShadowGeocoder geocoder = Shadow.extract(ReflectionHelpers.getField(geocoderOwner, "geocoder"));
		geocoder.setFromLocation(Collections.singletonList(address));
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Idled so that work the listeners posted to the main looper finishes before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
