/*
 * Help screen: a ViewPager shows four inflated page layouts with a row of dots kept in step both
 * ways. Swiping updates the dots, and tapping a dot moves the page. A selected dot is shown as
 * disabled. It repeats the main screen's side drawer and GATT broadcast handling, and registers as
 * the SOS callback while resumed. jup records how the user leaves, and onPause uses it to decide
 * whether finish() is still needed.
 */
package com.dorlator.dome;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.ICallSOS;
import com.torverex.demo.Yonghu;
import com.fenvibex.efinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class DorlaTor extends MyUtils implements OnClickListener,
		OnPageChangeListener, ICallSOS {

	private ViewPager viewpager;
	/**
	 * Created in initView and handed to the adapter before any page is added; initData fills this
	 * same list, so initView must run first.
	 */
	private ArrayList<View> views;
	// 底部小点的图片

	private ImageView[] points;

	// 记录当前选中位置

	private int currentIndex;

	// 页面布局id
	private static final int[] pics = { R.layout.pagerlogo,
			R.layout.pagerscanning, R.layout.pagertake, R.layout.pagerfound };
	// 弹窗
	private ImageView imgtanchuang;
	private DrawerLayout drawerLayout;
	private ListView lv_leftmenu;

	private boolean menuState = true; // 标识 按下menu 的状态

	private DorlaTorAdapter bzAdapter;

	/**
	 * 0 until a menu choice is made; 1 when another screen was launched; 2 when menu entry 1
	 * finishes this screen.
	 */
	private int jup = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dorlator);
		initView();
		initData();
		sideslip();
		bindingservice();
	}

	private void initView() {
		imgtanchuang = (ImageView) findViewById(R.id.tanchuang);
		imgtanchuang.setOnClickListener(new tanchuang());
		views = new ArrayList<View>();
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		bzAdapter = new DorlaTorAdapter(views);
		Button mButton = new Button(this);
		mButton.setPadding(5, 5, 5, 5);
	}

	private void initData() {
		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		for (int i = 0; i < pics.length; i++) {
			// Inflated with a null parent, so the layout params are set explicitly on the next
			// line.
			View view = LayoutInflater.from(this).inflate(pics[i], null);

			view.setLayoutParams(mParams);

			views.add(view);
		}
		// Attached after the list is filled, so the pager starts with all four pages.
		viewpager.setAdapter(bzAdapter);
		viewpager.setOnPageChangeListener(this);
		initPonint();
	}

	private void initPonint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[pics.length];

		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			// 得到一个LinearLayout下面的每一个子元素

			points[i] = (ImageView) linearLayout.getChildAt(i);

			// 默认都设为灰色

			points[i].setEnabled(true);

			points[i].setOnClickListener(this);

			// The tag stores the dot's index, which onClick reads back as the page position.
			points[i].setTag(i);
		}

		currentIndex = 0;

		// 设置为白色，即选中状态

		points[currentIndex].setEnabled(false);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Called both for swipes and for setCurrentItem from setCurView.
		setCurDot(position);
	}

	@Override
	public void onClick(View v) {

		// setCurView makes the pager call onPageSelected, which already moves the dot; the
		// setCurDot call that follows then returns early because currentIndex already equals
		// position.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);

	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewpager.setCurrentItem(position);

	}

	/**

	 * 设置当前的小点的位置

	 */

	private void setCurDot(int positon) {

		// Ignores out-of-range or unchanged positions. Example: on page 0, selecting 2 disables
		// dot 2, enables dot 0 and sets currentIndex to 2.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {

			return;

		}

		points[positon].setEnabled(false);

		points[currentIndex].setEnabled(true);

		currentIndex = positon;

	}

	/**
	 * 侧拉菜单
	 * 
	 */
	private void sideslip() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawlayout);
		lv_leftmenu = (ListView) findViewById(R.id.lv);
		List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Definition.name.length; i++) {
			Map<String, Object> listem = new HashMap<String, Object>();
			listem.put("head", Definition.imageids[i]);
			listem.put("name", getResources().getString(Definition.name[i]));
			listems.add(listem);
		}
		SimpleAdapter simplead = new SimpleAdapter(this, listems,
				R.layout.user, new String[] { "name", "head" }, new int[] {
						R.id.name, R.id.head });
		lv_leftmenu.setAdapter(simplead);
		lv_leftmenu.setOnItemClickListener(new OnItemClickListener() {
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Entry 3 only closes the drawer, since it opens this same screen.
				if (position == 0) {
					intent.setClass(DorlaTor.this, Yonghu.class);
					startActivity(intent);
					jup = 1;
				} else if (position == 1) {
					jup = 2;
					// Finishing here returns to the screen below, such as the main screen that
					// opened this one.
					finish();
				} else if (position == 2) {
					intent.setClass(DorlaTor.this, Disabled.class);
					startActivity(intent);
					jup = 1;
				} else if (position == 3) {
					drawerLayout.closeDrawer(lv_leftmenu);
					menuState = true;
				}
			}
		});
	}

	/**
	 * 弹窗点击
	 *
	 */
	class tanchuang implements OnClickListener {

		@Override
		public void onClick(View v) {

			drawerLayout.openDrawer(lv_leftmenu);
			menuState = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册求救回调
		Definition.callSOS = this;

		// Unlike the main screen's onResume, this one does not reset Definition.flag, so it keeps
		// whatever value it had.
		Definition.phoneState = 0;// 恢复状态值
		// 注册广播
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState = 1; // 后台运行
		unregisterReceiver(myBroadCastReceiver);
		drawerLayout.closeDrawer(lv_leftmenu);
		menuState = true;

		// With jup = 2, finish() was already called from the menu, so this skips a second call; in
		// every other case the help screen is closed whenever it is left.
		if (jup != 2) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		// Pairs with bindingservice() in onCreate.
		unbindService(serConn);
		bleService = null;

	}

	/** 注册接收数据刷新UI */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction(); // 读取设备link的状态
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) { // 设备连接丢失（蓝牙关闭、超出范围、意外断开）
				// Only the first disconnect while flag is true is passed to AddressState.
				if (Definition.flag) {
					Definition.AddressState(DorlaTor.this, intent
							.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) { // 该设备可连接，已查找到的GATT服务器 （说明设备已经连接）
				Definition def = new Definition();
				def.ConnectionStatus(intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				Definition.mGattCharacteristics.clear(); // 清空当前的GATT特征
				// 在用户界面显示GATT服务的UI
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) { // 判断数据的改变
				Definition.LookingPhone(DorlaTor.this, intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	public void call() {
		
		// Reached through Definition.callSOS, which points at this screen while it is resumed.
		Definition.callSOS(this);
	}

}
