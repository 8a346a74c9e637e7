/*
 * Lets the user pick the weekdays a stored Dormancy record repeats on and saves the choice back
 * through DormancyService. On creation the week string of the first stored Dormancy is split into
 * per-day slot fields, and the matching checkboxes are ticked. Each day row's listener toggles its
 * checkbox and slot and rebuilds week. The save button writes week with modify set to 1 and closes
 * the screen. While in the foreground the activity also receives GATT broadcasts and is registered
 * as the SOS call target.
 */
package com.ralterio.demo;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

public class WoDeZaiXianChongFu extends MyUtils implements ICallSOS {
	private RelativeLayout exitRl;// 返回键
	private ImageView save;
	private RelativeLayout sunday, monday, tuesday, wednesday, thursday,
			friday, saturday;
	private CheckBox checkboxri, checkboxyi, checkboxer, checkboxsan,
			checkboxsi, checkboxwu, checkboxliu;

	/**
	 * Built fresh on each save. Only week and modify are set before it is passed to
	 * updateDormancyDay.
	 */
	private Dormancy dormancy;
	/**
	 * Slots one to seven hold "1" to "7" when that day is selected and "" otherwise. Slot seven is
	 * Sunday, shown by checkboxri.
	 */
	private String one = "";
	private String two = "";
	private String three = "";
	private String four = "";
	private String five = "";
	private String six = "";
	private String seven = "";
	/**
	 * Always seven slots joined by six commas, Monday first. For example, Monday and Wednesday
	 * selected gives "1,,3,,,,".
	 */
	private String week;
	private DormancyService dormancyService = new DormancyService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_zaixian_chongfu);
		init();
		// Must run after init, because it ticks checkboxes that init looks up.
		complete();
		bindingservice();
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		save = (ImageView) findViewById(R.id.save);
		sunday = (RelativeLayout) findViewById(R.id.sundayRl);
		monday = (RelativeLayout) findViewById(R.id.mondayRl);
		tuesday = (RelativeLayout) findViewById(R.id.tuesdayRl);
		wednesday = (RelativeLayout) findViewById(R.id.wednesdayRl);
		thursday = (RelativeLayout) findViewById(R.id.thursdayRl);
		friday = (RelativeLayout) findViewById(R.id.fridayRl);
		saturday = (RelativeLayout) findViewById(R.id.saturdayRl);
		checkboxri = (CheckBox) findViewById(R.id.checkboxri);
		checkboxyi = (CheckBox) findViewById(R.id.checkboxyi);
		checkboxer = (CheckBox) findViewById(R.id.checkboxer);
		checkboxsan = (CheckBox) findViewById(R.id.checkboxsan);
		checkboxsi = (CheckBox) findViewById(R.id.checkboxsi);
		checkboxwu = (CheckBox) findViewById(R.id.checkboxwu);
		checkboxliu = (CheckBox) findViewById(R.id.checkboxliu);

		exitRl.setOnClickListener(new exit());
		save.setOnClickListener(new save());
		sunday.setOnClickListener(new sunday());
		monday.setOnClickListener(new monday());
		tuesday.setOnClickListener(new tuesday());
		wednesday.setOnClickListener(new wednesday());
		thursday.setOnClickListener(new thursday());
		friday.setOnClickListener(new friday());
		saturday.setOnClickListener(new saturday());
	}

	/**
	 * Requires allDormancy to return at least one row, since index 0 is read without a check.
	 */
	private void complete() {
		List<Dormancy> dormancys = dormancyService.allDormancy();
		String dormancyDay = dormancys.get(0).getWeek();
		// Empty pieces from unselected days are skipped below. Any non-empty piece must parse as
		// an integer, or Integer.valueOf throws.
		String dormancorWeek[] = dormancyDay.split(",");
		// Trace for "1,,3,,,,7": one="1", three="3" and seven="7", with the Monday, Wednesday and
		// Sunday boxes ticked. The other slots stay "", and week is rebuilt as "1,,3,,,,7".
		for (int j = 0; j < dormancorWeek.length; j++) { // 初始化
			if (dormancorWeek[j].equals(""))
				continue;
			switch (Integer.valueOf(dormancorWeek[j])) {
			case 1:
				one = dormancorWeek[j];
				checkboxyi.setChecked(true);
				break;
			case 2:
				two = dormancorWeek[j];
				checkboxer.setChecked(true);
				break;
			case 3:
				three = dormancorWeek[j];
				checkboxsan.setChecked(true);
				break;
			case 4:
				four = dormancorWeek[j];
				checkboxsi.setChecked(true);
				break;
			case 5:
				five = dormancorWeek[j];
				checkboxwu.setChecked(true);
				break;
			case 6:
				six = dormancorWeek[j];
				checkboxliu.setChecked(true);
				break;
			case 7:
				seven = dormancorWeek[j];
				checkboxri.setChecked(true);
				break;
			// Numbers outside 1 to 7 are ignored, so they are dropped from week when it is
			// rebuilt.
			default:
				break;
			}
		}
		// Rebuilt even when no click happens, so pressing save right away writes the loaded days
		// back in normalized form.
		week = one + "," + two + "," + three + "," + four + "," + five + ","
				+ six + "," + seven;
	}

	class exit implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	class save implements OnClickListener {
		Intent intent = new Intent();

		/**
		 * saveDay runs before finish, so the update is issued while the activity is still alive.
		 */
		@Override
		public void onClick(View v) {
			saveDay();
			finish();
		}

	}

	/**
	 * The day listeners differ only in which checkbox and slot they flip. Clicking the row inverts
	 * the box, sets the slot to its day number or "", and rejoins all seven slots into week.
	 */
	class sunday implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (checkboxri.isChecked()) {
				checkboxri.setChecked(false);
				seven = "";
			} else {
				checkboxri.setChecked(true);
				seven = "7";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class monday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxyi.isChecked()) {
				checkboxyi.setChecked(false);
				one = "";
			} else {
				checkboxyi.setChecked(true);
				one = "1";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class tuesday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxer.isChecked()) {
				checkboxer.setChecked(false);
				two = "";
			} else {
				checkboxer.setChecked(true);
				two = "2";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class wednesday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxsan.isChecked()) {
				checkboxsan.setChecked(false);
				three = "";
			} else {
				checkboxsan.setChecked(true);
				three = "3";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class thursday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxsi.isChecked()) {
				checkboxsi.setChecked(false);
				four = "";
			} else {
				checkboxsi.setChecked(true);
				four = "4";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class friday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxwu.isChecked()) {
				checkboxwu.setChecked(false);
				five = "";
			} else {
				checkboxwu.setChecked(true);
				five = "5";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	class saturday implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (checkboxliu.isChecked()) {
				checkboxliu.setChecked(false);
				six = "";
			} else {
				checkboxliu.setChecked(true);
				six = "6";
			}
			week = one + "," + two + "," + three + "," + four + "," + five
					+ "," + six + "," + seven;
		}
	}

	/**
	 * Writes only the week string currently held in memory. Which stored row is updated is decided
	 * inside updateDormancyDay.
	 */
	private void saveDay() {
		dormancy = new Dormancy();
		dormancy.setWeek(week);
		dormancy.setModify(1);
		dormancyService.updateDormancyDay(dormancy);
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Every branch reads the device string from the GATT_CHANGED extra of the broadcast.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// nothing to do on connect
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// Acts only while Definition.flag is set and then clears it, so repeated
				// disconnect broadcasts call AddressState once until the flag is set again
				// elsewhere.
				if (Definition.flag) {
					Definition.AddressState(
							WoDeZaiXianChongFu.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				new Definition()
						.ConnectionStatus(intent
								.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// Clears the shared characteristic list before the superclass's
				// displayGattServices repopulates it from the bound bleService.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(WoDeZaiXianChongFu.this, intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Routes SOS calls to this activity while it is visible. phoneState 0 marks foreground,
		// and onPause sets it to 1.
		Definition.callSOS = this;
		Definition.phoneState = 0;
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// activity is resumed.
		registerReceiver(myBroadCastReceiver,
				Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		// Pairs with bindingservice in onCreate. bleService is nulled afterwards so it is not used
		// once unbound.
		unbindService(serConn);
		bleService = null;
	}

	@Override
	public void call() {
		Definition.callSOS(WoDeZaiXianChongFu.this);
	}

}
