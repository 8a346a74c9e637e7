/*
 * Checks where the entry screen and the main menu lead: each button or menu row must start a given
 * activity, read back from the next started intent. mainMenu sets both picture names in Definition
 * to none before it starts MainActivity. Tests that check later screens first take the menu's
 * Bluetooth enable request off the queue.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.activity.Home;
import com.bluetooth.activity.MainActivity;
import com.bluetooth.camera.CameraActivity;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.Oneself;
import com.dorlator.dome.DorlaTor;
import com.google.demo.MyLocationDemoActivity;
import com.jalmefen.demo.JalmeFenSheBei;
import com.login.demo.Login;
import com.selletro.demo.SelleTroKaiShi;
import com.torverex.demo.Yonghu;
import com.zensavan.RecoderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTest {

	@Test
	public void homeOpensLogin() {
		Home home = start(Home.class);
		click(home, R.id.login);
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void mainMenuOpensItsScreens() {
		BlueDevice tag = new BlueDevice();
		tag.setDeviceName("AMIKeys");
		tag.setMacAddress("00:11:22:33:44:55");
		// A saved tag, so the search button opens its screen instead of the no-tags path tested
		// further down.
		new BlueDeviceService(app).insertBlueDevice(tag);
		MainActivity main = mainMenu();
		// The menu's first started intent is the request to enable Bluetooth, and it must be
		// consumed before the button checks.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted().getAction());
		assertOpens(main, R.id.paizhao, CameraActivity.class);
		assertOpens(main, R.id.jalmefen, JalmeFenSheBei.class);
		assertOpens(main, R.id.selletro, SelleTroKaiShi.class);
		assertOpens(main, R.id.dorlator, RecoderActivity.class);
		// Without Google Play services the Baidu map, with them the Google map.
		assertOpens(main, R.id.chakanweizhi, LocationFilter.class);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Once a package with the Play services name is installed, the same button picks the other
		// map screen.
		shadowOf(app.getPackageManager()).installPackage(gms);
		assertOpens(main, R.id.chakanweizhi, MyLocationDemoActivity.class);

		ListView menu = (ListView) main.findViewById(R.id.lv);
		Class<?>[] screens = {Yonghu.class, Oneself.class, Disabled.class, DorlaTor.class};
		for (int i = 0; i < screens.length; i++) {
			// Rows 0 to 3 are clicked in order, with the position reused as the id, and each must
			// open the screen at the same index.
			menu.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void mainMenuClosesWithoutBluetooth() {
		// With the shadow adapter reporting no Bluetooth, the menu finishes itself and starts
		// nothing.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(mainMenu().isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void searchWithoutTagsOffersToAddOne() {
		MainActivity main = mainMenu();
		nextStarted(); // the request to turn Bluetooth on
		click(main, R.id.jalmefen);
		assertEquals(app.getString(R.string.equipment), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		// The switch to the add-tag screen comes later; idling two seconds of looper time lets it
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(SelleTroKaiShi.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The main menu of a customer without pictures (a former login's would be downloaded to /sdcard). */
	private MainActivity mainMenu() {
		Definition.welcomeImg = "none";
		Definition.mainImg = "none";
		return start(MainActivity.class);
	}

	private void assertOpens(MainActivity main, int button, Class<?> screen) {
		click(main, button);
		assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
	}
}
