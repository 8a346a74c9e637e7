// Stand-in for the Baidu MapView, because the Baidu SDK is native-only: a plain view holding a BaiduMap that keeps the map's state (no tiles drawn).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the real SDK keeps the application context for its resources; here the map view hands it over
		BitmapDescriptorFactory.context = context.getApplicationContext();
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}
}
