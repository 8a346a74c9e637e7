/*
 * Checks paths that span screens. The disconnect alarm is held back by quiet periods on chosen
 * weekdays, pictures the main menu downloads to external storage are then shown by Login, and the
 * quiet-period screen places the SOS call. Time-dependent steps move the default time zone with
 * localNoon, and restoreZone puts the captured zone back after every test. assertAlarm calls both
 * Definition state handlers for the saved tag's address and compares the dialog and notification
 * counts from before and after.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bluetooth.activity.Home;
import com.bluetooth.activity.MainActivity;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.tools.Definition;
import com.login.demo.Login;
import com.ralterio.demo.WoDeZaiXianXiuMianShiDuan;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Paths that run across screens: the alarm's quiet days, the logo the main menu downloads for Login,
 * the SOS call from the quiet-period screen.
 * Definition reads the day and the time of day in the default time zone: a test zone sets the local clock.
 */
public class CrossScreenTest extends AppTest {

	private static final String MAC = "AA:BB:CC:DD:EE:01";
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void quietHoursSilenceTheAlarmOnChosenDaysInsideThePeriod() {
		saveTag();
		// The period runs from 11:00 to 13:00, and the week string has one comma-separated slot
		// per day with the numbers of days 1 and 3 filled in.
		Dormancy quiet = new Dormancy(0, 1, "11:00", "13:00", "1,,3,,,,", 1);
		DormancyService dormancies = new DormancyService(app);
		dormancies.insertDormancy(quiet);
		Activity screen = start(Home.class);

		localNoon(3); // Wednesday, a chosen day
		assertAlarm(screen, false);
		localNoon(2); // Tuesday is not chosen: the period does not hold
		assertAlarm(screen, true);
		localNoon(3);
		// Moving the period to 14:00 to 15:00 puts local noon outside it, so the chosen day alone
		// no longer silences the alarm.
		quiet.setStartTime("14:00");
		quiet.setEndTime("15:00");
		dormancies.updateDormancyTime(quiet);
		assertAlarm(screen, true);

		// Sunday is stored as 7.
		quiet.setStartTime("11:00");
		quiet.setEndTime("13:00");
		dormancies.updateDormancyTime(quiet);
		quiet.setWeek(",,,,,,7");
		dormancies.updateDormancyDay(quiet);
		localNoon(7);
		assertAlarm(screen, false);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginShowsTheCustomersLogoOnceMainDownloadedIt() throws Exception {
		final File main = new File("/sdcard/LogImg/cache/main_1001.png");
		final File welcome = new File("/sdcard/LogImg/cache/welcome_1001.png");
		// The download may create these directories; had records which ones already existed, so
		// the finally block removes only the ones this test created.
		File[] dirs = {main.getParentFile(), main.getParentFile().getParentFile(), new File("/sdcard")};
		boolean[] had = new boolean[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			had[i] = dirs[i].exists();
		}
		// Deleted first, so files left by an earlier run cannot satisfy the wait below.
		main.delete();
		welcome.delete();
		try {
			AccountTest.waitForFinish(AccountTest.login(this, AccountTest.signUp(this), "secret1"));
			Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The wait is done when both cached files have the same length as the server's
					// picture files, meaning both downloads completed.
					return main.length() == new File("stubs/server/pictures/main_1001.png").length()
							&& welcome.length() == new File("stubs/server/pictures/welcome_1001.png").length();
				}
			});
			ImageView logo = (ImageView) start(Login.class).findViewById(R.id.logo);
			// sameAs compares pixels, which needs the native graphics mode set on this test.
			assertTrue(((BitmapDrawable) logo.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile(main.getPath())));
		} finally {
			main.delete();
			welcome.delete();
			for (int i = 0; i < dirs.length; i++) {
				if (!had[i]) {
					dirs[i].delete();
				}
			}
		}
	}

	@Test
	public void periodScreenDialsTheSosNumber() {
		new DormancyService(app).insertDormancy(new Dormancy(0, 0, "08:00", "21:00", "1,2,3,4,5,6,7", 1));
		Definition.saveSOS(app, "5550123");
		start(WoDeZaiXianXiuMianShiDuan.class);
		// Invokes Definition.callSOS after the quiet-period screen has started; the resulting
		// intent must be a direct call to the saved number.
		Definition.callSOS.call();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550123", call.getDataString());
	}

	private void saveTag() {
		BlueDevice tag = new BlueDevice();
		tag.setDeviceName("AMIKeys");
		tag.setMacAddress(MAC);
		tag.setWarning(1);
		tag.setSoundTime("1");
		new BlueDeviceService(app).insertBlueDevice(tag);
	}

	/** The disconnect alarm in front (dialog) and in the background (notification). */
	private void assertAlarm(Activity screen, boolean alarm) {
		Dialog before = ShadowDialog.getLatestDialog();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		int notified = shadowOf(notifications).getAllNotifications().size();
		Definition.AddressState(screen, MAC);
		Definition.HomeAddressState(app, MAC);
		// A new latest dialog means the foreground alarm fired, and a grown notification count
		// means the background one did.
		assertEquals(alarm, ShadowDialog.getLatestDialog() != before);
		assertEquals(alarm, shadowOf(notifications).getAllNotifications().size() > notified);
	}

	/** Sets the default time zone so that the local clock reads about noon on that day (1 Monday .. 7 Sunday). */
	private static void localNoon(int day) {
		long now = System.currentTimeMillis();
		Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		noon.setTimeInMillis(now);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		// Maps 1 to 7 (Monday to Sunday) onto Calendar's SUNDAY-based constants: 7 % 7 + 1 = 1 is
		// SUNDAY and 3 % 7 + 1 = 4 is WEDNESDAY.
		noon.set(Calendar.DAY_OF_WEEK, day % 7 + Calendar.SUNDAY);
		// The raw offset is noon's UTC instant minus now, so the current time reads about 12:00 in
		// that zone; at 09:00 UTC on the target day, for example, the offset is +3 hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (noon.getTimeInMillis() - now), "noon"));
	}
}
