package com.fenvibex.efinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bluetooth.ble.service.BleService;
import com.bluetooth.db.DBManager;
import com.bluetooth.tools.Definition;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.BackendServer;

/** Base of the tests: the stand-in server, a fresh database, the BLE service bound, storage mounted. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;
	protected Application app;
	protected BleService bleService;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = BackendServer.start(0);
		}
		Definition.ip = server.url();
		ReflectionHelpers.setField(DBManager.getInstance(null), "dbHelper", null);
		DBManager.getInstance(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bleService = bindBle(app);
	}

	/** The host's part: a phone with BLE, and Robolectric hands the bound service to the screens. */
	public static BleService bindBle(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(null));
		return service;
	}

	/** Runs the main looper until the condition holds (HTTP answers come from worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Starts a screen with string extras given as name, value pairs. */
	protected <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(app, screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
