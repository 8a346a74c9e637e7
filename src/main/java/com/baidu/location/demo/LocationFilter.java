/*
 * Shows either the phone's live position or a position passed in the intent on a Baidu map, and in
 * one mode lets the user pick a radius that is saved to the database and records positions as
 * Disturb rows. Each fix from the shared LocationService reaches the listener, is scored and
 * possibly averaged by Algorithm against the short history in locationList, and is then posted to
 * locHander, which draws the marker and info window on the main thread. Intent extras read once in
 * getDataFromIntent set the mode for the whole screen: mark picks which point is drawn, and a
 * longitude of "AA" or "BB" changes the title, with "AA" also enabling the radius controls and
 * Disturb inserts. While resumed, the activity also handles BLE GATT broadcasts through Definition
 * helpers.
 */
package com.baidu.location.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.Utils;
import com.baidu.location.service.WriteLog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.entity.Distance;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.tools.Definition;
import com.fenvibex.efinder.R;

import java.util.LinkedList;
import java.util.List;

/**
 * locationfilter业务逻辑类
 */

public class LocationFilter extends MyUtils implements SeekBar.OnSeekBarChangeListener {

    /**
     * Intent中mark与longitude的标识值
     */
    private String DATA_ONE = "1";
    /**
     * mark is compared with DATA_ONE (draw the live fix) and DATA_TWO (draw the latitude and
     * longitude from the intent) in locHander.
     */
    private String DATA_TWO = "2";
    /**
     * longitude is compared with DATA_THREE in getDataFromIntent and locHander; a match turns on
     * the radius seek bar, the saved-distance lookup and Disturb recording.
     */
    private String DATA_THREE = "AA";
    /**
     * DATA_Four only changes the screen title in getDataFromIntent.
     */
    private String DATA_Four = "BB";
    private String DATA_FIVE = "CC";

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private TextView textViewScope;
    private TextView address = null;
    private Button reset;
    private RelativeLayout exitRl;
    private LocationService locService;
    private SeekBar mSeekBar;
    private TextView title;
    private TextView distance;
    private TextView determine;
    /** 滚动条滚动到的距离的double型数据 */
    private Double distanceTo;
    private Distance toDistance;
    private RelativeLayout ll;
    private Disturb disturb;
    /** 地址 */
    private String addressMap;
    /** 经度 */
    private String longitude;
    /** 纬度 */
    private String latitude;
    private String mark;

    //小定位点标示
    private InfoWindow infoWindow;

    /**
     * Recent fixes with their receipt times, oldest first; Algorithm trims the head before
     * appending, so each scoring pass sees two to five earlier entries and the list holds at most
     * six.
     */
    private LinkedList<LocationEntity> locationList = new LinkedList<LocationFilter.LocationEntity>();
    /**
     * Set to 1 after the first Disturb insert made when rows already exist, which blocks further
     * inserts through that path for the life of this activity; the empty-table path leaves it at
     * 0.
     */
    private int tag = 0;

    private DisturbService disturbService = new DisturbService(LocationFilter.this);

    private DistanceService distanceService = new DistanceService(LocationFilter.this);

    /**
     * 保存定位点及其接收时间
     */
    class LocationEntity {
        /**
         * Stored after Algorithm may have replaced its coordinates with a midpoint, so later
         * scores compare against smoothed points.
         */
        BDLocation location;
        /**
         * System.currentTimeMillis() when the fix was stored; Algorithm divides distances by the
         * time elapsed since then.
         */
        long time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationfilter);

        //初始化控件
        title = (TextView) findViewById(R.id.title);
        mMapView = (MapView) findViewById(R.id.bmapView);
        reset = (Button) findViewById(R.id.clear);
        address = (TextView) findViewById(R.id.address);
        exitRl = (RelativeLayout) findViewById(R.id.exitRl);
        exitRl.setOnClickListener(new exit());
        //地图设定
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Zoom is set once here; later fixes only recenter with newLatLng, so a zoom the user
        // picks is kept.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        // -----------location config ------------
        locService = ((LocationApplication) getApplication()).locationService;
        //获取locationservice实例，建议应用中只初始化1个location实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        LocationClientOption mOption = locService.getDefaultLocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        mOption.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
        locService.setLocationOption(mOption);
        // onDestroy undoes these steps with unregisterListener and stop.
        locService.registerListener(listener);
        //注册监听
        locService.start();
        // 开启定位
        mSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        distance = (TextView) findViewById(R.id.distance);
        determine = (TextView) findViewById(R.id.queding);
        ll = (RelativeLayout) findViewById(R.id.ll);

        // The listener is attached before getDataFromIntent runs, so when the setProgress call
        // there changes the bar's progress it fires onProgressChanged, which sets distanceTo from
        // the stored value, raised to at least 20.
        mSeekBar.setOnSeekBarChangeListener(this);
        determine.setOnClickListener(new determine());

        //调用方法接收数据
        getDataFromIntent();
        //启动绑定服务
        bindingservice();
    }

    /**
     * 取值方法
     */
    private void getDataFromIntent() {
        // getString returns null for any missing key, leaving the matching field null for later
        // use in locHander.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        longitude = bundle.getString("longitude");
        latitude = bundle.getString("latitude");
        addressMap = bundle.getString("addressMap");
        mark = bundle.getString("mark");

        // The literal text "null" is treated the same as no address.
        if (addressMap != null && !addressMap.equals("") && !addressMap.equals("null")) {
            title.setText(getResources().getString(R.string.duankaiweizhi));

            address.setVisibility(View.VISIBLE);
            address.setText(getResources().getString(R.string.positioning) + addressMap);
        }
        if (DATA_THREE.equals(longitude)) {
            title.setText(getResources().getString(R.string.disturbing));

            // Only the first stored Distance positions the bar, and the loop leaves the label
            // showing the last row's value, unclamped, replacing the label onProgressChanged just
            // wrote.
            List<Distance> listDistance = distanceService.allDistance();

            mSeekBar.setMax(100);

            // The cast truncates, so a stored 35.7 puts the bar at 35.
            mSeekBar.setProgress((int) listDistance.get(0).getToDistance());

            for (Distance storedDistance : listDistance) {
                distance.setText(getResources().getString(R.string.scope) + storedDistance.getToDistance() + getResources().getString(R.string.m));
            }


        }
        if (DATA_Four.equals(longitude)) {
            title.setText(getResources().getString(R.string.xunzhaoquyu));
        }
    }

    /**
     * Only network and offline fix types are processed; every other location type returns without
     * drawing.
     */
    BDLocationListener listener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // Receive Location
            if (location.getLocType() == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation) {
                Message locMsg = locHander.obtainMessage();
                Bundle locData;
                // Algorithm may rewrite this fix's coordinates in place before it is attached, and
                // puts "iscalculate" into the returned bundle.
                locData = Algorithm(location);
                if (locData != null) {
                    locData.putParcelable("loc", location);
                    locMsg.setData(locData);
                    locHander.sendMessage(locMsg);
                    // Clears earlier markers and info windows so the map keeps only what locHander
                    // draws for the newest fix.
                    mBaiduMap.clear();
                } else {
                    return;
                }
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so the no-argument Handler runs
     * handleMessage there, where the map and views can be touched.
     */
    private Handler locHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                BDLocation location = msg.getData().getParcelable("loc");
                // 1 means Algorithm averaged this fix with the previous one, 0 means it is raw; it
                // only picks the marker icon.
                int iscal = msg.getData().getInt("iscalculate");

                if (location != null) {
                    // A null mark throws here and, like any exception in this block, is swallowed
                    // by the empty catch, so nothing more is drawn for that fix.
                    if (mark.equals(DATA_ONE)) {
                        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
                        //定位点显示
                        BitmapDescriptor bitmap;
                        if (iscal == 0) {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark);
                        } else {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
                        }
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap);
                        mBaiduMap.addOverlay(option);
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

                        //判断是否为设防防干扰
                        if (longitude.equals(DATA_THREE)) {

                            // The radius controls stay hidden until the first processed fix
                            // arrives in this mode.
                            ll.setVisibility(View.VISIBLE);
                            distance.setVisibility(View.VISIBLE);
                            determine.setVisibility(View.VISIBLE);

                            //显示半径
                            if (location.getLocType() != BDLocation.TypeOffLineLocation) {
                                // The radius badge is a Button whose text size equals the chosen
                                // radius, so a larger radius draws a larger badge; distanceTo 45.0
                                // becomes text size 45.
                                textViewScope = new Button(LocationFilter.this);
                                textViewScope.setBackgroundResource(R.drawable.round);
                                textViewScope.setTextColor(getResources().getColor(R.color.transparentblack));
                                textViewScope.setTextSize(Float.parseFloat("" + distanceTo));
                                textViewScope.setText("png");

                                infoWindow = new InfoWindow(
                                        BitmapDescriptorFactory.fromView(textViewScope), point, 70,
                                        null);
                                mBaiduMap.showInfoWindow(infoWindow);
                            }

                            disturb = new Disturb();
                            List<Disturb> listDisturb = disturbService.allDisturb();

                            // With rows present, a fix is stored only if there are fewer than
                            // three rows, none has exactly this address string, and tag is 0. E.g.
                            // rows A and B, fix at C, tag 0: C is inserted and tag becomes 1, so a
                            // later fix at D is not stored.
                            if (listDisturb.size() != 0) {
                                boolean flag = false;
                                for (int i = 0; i < listDisturb.size(); i++) {
                                    if (listDisturb.get(i).getDormancyAddress().equals(location.getAddrStr())) {
                                        flag = true;
                                    }
                                }
                                if (listDisturb.size() < 3 && flag == false && tag == 0) {
                                    tag = 1;
                                    disturb.setLongitude(location.getLongitude() + "");
                                    disturb.setLatitude(location.getLatitude() + "");
                                    disturb.setDormancyAddress(location.getAddrStr());
                                    disturbService.insertDisturb(disturb);
                                }

                            } else {
                                // An empty table takes the fix unconditionally without setting
                                // tag, so one more row can still be added later by a fix at a
                                // different address.
                                disturb.setLongitude(location.getLongitude() + "");
                                disturb.setLatitude(location.getLatitude() + "");
                                disturb.setDormancyAddress(location.getAddrStr());

                                disturbService.insertDisturb(disturb);
                            }
                        } else {
                            if (location.getLocType() != BDLocation.TypeOffLineLocation) {
                                TextView locTextView = new TextView(LocationFilter.this);

                                locTextView.setBackgroundResource(R.drawable.popup);
                                locTextView.setPadding(10, 0, 10, 0);
                                locTextView.setTextColor(Color.BLACK);
                                locTextView.setTextSize(18);//设置字体大小
                                // Drops the first five characters of the address before showing
                                // it; an address shorter than that throws and is swallowed by the
                                // catch, leaving only the marker.
                                locTextView.setText(location.getAddrStr().substring(5));

                                infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(locTextView), point, -50, null);
                                mBaiduMap.showInfoWindow(infoWindow);
                            }
                        }
                    }

                    if (mark.equals(DATA_TWO)) {
                        // The marker goes at the coordinates passed in the intent, not at the fix,
                        // which only triggers the redraw; Double.valueOf throws on a missing or
                        // non-numeric value and the catch swallows it.
                        LatLng point = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                        //定位点显示
                        BitmapDescriptor bitmap;
                        if (iscal == 0) {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_mark);
                        } else {
                            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
                        }
                        OverlayOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap);
                        mBaiduMap.addOverlay(option);

                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
                    }
                }
            } catch (Exception e) {

            }

        }
    };


    /**
     * Scores a new fix by its weighted apparent speed from each stored entry and, when the score
     * falls inside a fixed window, moves it halfway toward the newest stored fix; the fix is then
     * appended to locationList either way.
     */
    private Bundle Algorithm(BDLocation location) {
        //通过比较两点的位置以及时间来计算速度，对比速度信息过滤不合理的点
        Bundle locData = new Bundle();
        double curSpeed = 0;
        // A speed needs earlier points, so the first two fixes are stored unscored with
        // iscalculate 0; isEmpty is already covered by size < 2.
        if (locationList.isEmpty() || locationList.size() < 2) {
            LocationEntity temp = new LocationEntity();
            temp.location = location;
            temp.time = System.currentTimeMillis();
            locData.putInt("iscalculate", 0);
            locationList.add(temp);
        } else {
            // At size 6 the oldest is dropped, so the loop reads EARTH_WEIGHT indices 0 to 4 at
            // most.
            if (locationList.size() > 5)
                locationList.removeFirst();
            double score = 0;
            for (int i = 0; i < locationList.size(); ++i) {
                LatLng lastPoint = new LatLng(locationList.get(i).location.getLatitude(),
                        locationList.get(i).location.getLongitude());
                LatLng curPoint = new LatLng(location.getLatitude(), location.getLongitude());
                double distance = DistanceUtil.getDistance(lastPoint, curPoint);
                // Metres over milliseconds, divided again by 1000, gives metres per second times
                // 1e-6: 10 m over 10,000 ms yields 10 / 10000 / 1000 = 0.000001 for a true 1 m/s.
                // An elapsed time of 0 ms gives Infinity or NaN, which fails the window test and
                // leaves the fix unchanged.
                curSpeed = distance / (System.currentTimeMillis() - locationList.get(i).time) / 1000;
                // Each stored entry contributes its speed scaled by the weight for its list
                // position, oldest at index 0.
                score += curSpeed * Utils.EARTH_WEIGHT[i];
            }
            // Only a score strictly inside this window triggers averaging; any score at or outside
            // it keeps the fix as received.
            if (score > 0.00000999 && score < 0.00005) { //经验值,开发者可根据业务自行调整，也可以不使用这种算法
                // Midpoint of the fix and the newest stored entry, e.g. longitudes 116.300 and
                // 116.302 give 116.301; this mutates the BDLocation the listener then sends to
                // locHander.
                location.setLongitude((locationList.get(locationList.size() - 1).location.getLongitude() + location
                        .getLongitude()) / 2);
                location.setLatitude((locationList.get(locationList.size() - 1).location.getLatitude() + location
                        .getLatitude()) / 2);
                locData.putInt("iscalculate", 1);
            } else {
                locData.putInt("iscalculate", 0);
            }
            LocationEntity newLocation = new LocationEntity();
            newLocation.location = location;
            newLocation.time = System.currentTimeMillis();
            locationList.add(newLocation);
        }
        // Always a fresh, non-null Bundle.
        return locData;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭日志
        WriteLog.getInstance().close();
        // Reverses the registration and start done in onCreate.
        locService.unregisterListener(listener); //注销掉监听
        locService.stop(); //停止定位服务
        // 销毁地图
        mMapView.onDestroy();
        //解绑服务
        unbindService(serConn);
        // unbindService pairs with the bindingservice() call in onCreate.
        bleService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // 清除地图特征
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes every overlay and the info window; the next processed fix draws them
                // again.
                if (mBaiduMap != null)
                    mBaiduMap.clear();

            }
        });
        // ---------------------------- ble服务 ---------------------------
        // 设定界面切换
        Definition.phoneState = 0;
        // 广播接收器
        registerReceiver(myBroadCastReceiver,
                Definition.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Definition.phoneState is 0 while this screen is in front and 1 after onPause; the
        // receiver is registered in onResume and unregistered here so each registration is paired.
        Definition.phoneState = 1;
        unregisterReceiver(myBroadCastReceiver);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A connect event needs no handling here.
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Definition.flag makes the disconnect record a one-shot: it is cleared after
                // writing, and nothing in this class sets it back to true.
                if (Definition.flag) {
                    String address = intent
                            .getStringExtra("com.example.bluetooth.le.GATT_CHANGED");
                    Definition.AddressState(LocationFilter.this, address);// 记录状态
                    Definition.flag = false;
                }
            }
            // 发现服务
            else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                Definition definition = new Definition();
                definition.ConnectionStatus(intent
                        .getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
                // The shared characteristic list is cleared before displayGattServices is handed
                // the services just discovered.
                Definition.mGattCharacteristics.clear();
                displayGattServices(bleService.getSupportedGattServices());
            }
            // 数据接收有数据
            else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
                String address = intent
                        .getStringExtra("com.example.bluetooth.le.GATT_CHANGED");
                // Data notifications are passed to Definition.LookingPhone with the device address
                // from the extra.
                Definition.LookingPhone(LocationFilter.this, address);
            }
        }
    };

    /**
     * 滑动滚动条处理信息
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // Floor of 20 m: progress 7 shows 20 and sets distanceTo to 20.0, progress 45 shows 45 and
        // sets 45.0; distanceTo later sizes the badge and is what the confirm button saves.
        if (progress < 20) {
            distance.setText(getResources().getString(R.string.scope) + 20 + getResources().getString(R.string.m));
            distanceTo = 20.00;
        } else {
            distance.setText(getResources().getString(R.string.scope) + progress + getResources().getString(R.string.m));
            distanceTo = (double) progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 退出按钮监听事件
     */
    class exit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 确定按钮监听事件
     */
    class determine implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The chosen radius always overwrites the row with id 1 through updateDistance, and
            // the screen then closes.
            toDistance = new Distance();
            toDistance.setId(1);
            toDistance.setToDistance(distanceTo);
            distanceService.updateDistance(toDistance);
            finish();
        }
    }
}
