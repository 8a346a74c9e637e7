/*
 * Plays a Bluetooth tag against the app's BleService. A test saves BlueDevice rows and connects
 * through bleService or a screen; answer() then takes the newest GATT on the shadow device, gives
 * it the tag's services and reports the connection. Presses arrive through direct calls to the
 * GATT callback, and losses through notifyDisconnection. Advancing the main looper with idle or
 * idleFor fires the app's timers, such as reconnects, search timeouts and alarm sounds. setUpTag
 * resets Definition's static fields before each test, and results are read from screens, toasts,
 * dialogs, notifications, stored rows and the bytes written to the GATT.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.ble.service.BleService;
import com.bluetooth.camera.CameraActivity;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Distance;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.tools.Definition;
import com.jalmefen.demo.JalmeFenSheBei;
import com.jalmefen.demo.JalmeFenSheBeiSaoMiao;
import com.jalvaro.demo.JalvaRo;
import com.ralterio.demo.RalteRio;
import com.selletro.demo.SelleTroChengGong;
import com.selletro.demo.SelleTroKaiShi;
import com.selletro.demo.SelleTroXinXiangMu;
import com.torverex.demo.Yonghu;
import com.zensavan.RecoderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Adding, finding and losing a tag, its presses and alarms, with the tag simulated by Robolectric's Bluetooth shadows. */
public class TagTest extends AppTest {

	/**
	 * MAC is the main tag and MAC2 a second or already saved one. MAC3 is saved with connect 2,
	 * which the grid shows as loss and which the service skips when it starts.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private static final String MAC2 = "00:11:22:33:44:66";
	private static final String MAC3 = "00:11:22:33:44:77";
	/**
	 * The default adapter, switched on in setUpTag and used to reach each shadow device.
	 */
	private BluetoothAdapter adapter;
	/**
	 * Set only by answer, so press() drives the press characteristic of the tag answered last.
	 */
	private BluetoothGattCharacteristic press;

	@Before
	public void setUpTag() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Definition's static fields survive from one test to the next, so the map, flag, timers,
		// recorder hook and phoneState are put back before each test.
		Definition.gattMap.clear();
		Definition.flag = true;
		Definition.Time = 0;
		Definition.timeOne = 0L;
		Definition.systime = 0L;
		Definition.systimeDialog = 0L;
		Definition.iRecoder = null;
		Definition.phoneState = 0;
	}

	/** The tag answers the service's latest connection attempt: it connects and offers its services. */
	private BluetoothGatt answer(String mac) {
		// Each connection attempt adds a GATT to the shadow device, so the last one belongs to the
		// attempt the app is making now.
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService tag = new BluetoothGattService(BleService.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		press = new BluetoothGattCharacteristic(BleService.PRESS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		press.addDescriptor(new BluetoothGattDescriptor(BleService.CCC, 0));
		tag.addCharacteristic(press);
		tag.addCharacteristic(new BluetoothGattCharacteristic(BleService.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		// The battery service answers a level read with 40.
		BluetoothGattService battery = new BluetoothGattService(BleService.BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BleService.BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ, 0);
		level.setValue(new byte[] {40});
		battery.addCharacteristic(level);
		shadowOf(gatt).addDiscoverableService(tag);
		shadowOf(gatt).addDiscoverableService(battery);
		// Reporting the connection and idling lets the app's GATT callbacks for the connection and
		// both services run.
		shadowOf(gatt).notifyConnection(mac);
		idle();
		return gatt;
	}

	/** A saved tag, its alarm on with vibration, 3 s of the first sound. */
	private void save(String mac, String name, int connect) {
		// A connect value of 1 marks a connected tag, 0 a disconnected one and 2 one shown as
		// loss. The alert length "3" is what laterAlarmKeepsItsSound times.
		BlueDevice tag = new BlueDevice();
		tag.setDeviceName(name);
		tag.setMacAddress(mac);
		tag.setConnect(connect);
		tag.setWarning(1);
		tag.setVibration(1);
		tag.setSoundTime("3");
		new BlueDeviceService(app).insertBlueDevice(tag);
	}

	/** The screen's scan sees a tag. */
	private BluetoothDevice scanned(String mac, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		// Feeds the device to the one LE scan callback the screen registered, with an RSSI of -50
		// and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
		idle();
		return device;
	}

	private BluetoothGatt connectedTag() {
		// The tag is saved as connected, connected by the service and answered, so it is in the
		// state that a press or a loss needs.
		save(MAC, "AMIKeys", 1);
		bleService.connect(MAC);
		return answer(MAC);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addTag() {
		save(MAC2, "AMIOld", 1);
		ActivityController<SelleTroKaiShi> searchScreen = Robolectric.buildActivity(SelleTroKaiShi.class).setup();
		SelleTroKaiShi search = searchScreen.get();
		click(search, R.id.go);
		// MAC2 is already saved, so scanning it starts no connection. Only the new MAC leads on to
		// the naming screen.
		assertEquals(0, shadowOf(scanned(MAC2, "AMIOld")).getBluetoothGatts().size());
		// The screen connects a new tag found by the scan, and once the tag answers the naming
		// screen is started.
		scanned(MAC, "AMI01");
		BluetoothGatt gatt = answer(MAC);
		Intent next = nextStarted();
		assertEquals(SelleTroXinXiangMu.class.getName(), next.getComponent().getClassName());

		SelleTroXinXiangMu name = Robolectric.buildActivity(SelleTroXinXiangMu.class, next).setup().get();
		EditText text = (EditText) name.findViewById(R.id.wupinmingcheng);
		// The scanned name "AMI01" is offered without its prefix as "01". An empty name is refused
		// with the namelenght toast.
		assertEquals("01", text.getText().toString());
		text.setText("");
		click(name, R.id.xiayibu);
		assertEquals(name.getString(R.string.namelenght), ShadowToast.getTextOfLatestToast());
		text.setText("Keys");
		// An accepted name is written to the tag as 0xBB, 0 and "AMIKeys" and stored with connect
		// 1. The success screen then leads to the find screen for this address.
		click(name, R.id.xiayibu);
		assertArrayEquals(new byte[] {(byte) 0xBB, 0, 'A', 'M', 'I', 'K', 'e', 'y', 's'}, shadowOf(gatt).getLatestWrittenBytes());
		BlueDevice row = new BlueDeviceService(app).selectBlueDevice(MAC);
		assertEquals("AMIKeys", row.getDeviceName());
		assertEquals(1, row.getConnect());
		next = nextStarted();
		assertEquals(SelleTroChengGong.class.getName(), next.getComponent().getClassName());
		click(Robolectric.buildActivity(SelleTroChengGong.class, next).setup().get(), R.id.xiayibu);
		next = nextStarted();
		assertEquals(JalmeFenSheBeiSaoMiao.class.getName(), next.getComponent().getClassName());
		assertEquals(MAC, next.getStringExtra("address"));

		// a second search: another tag connecting is no pick, and finding none fails and stops
		click(search, R.id.go);
		Object scan = shadowOf(adapter).getSingleLeScanCallback();
		bleService.connect(MAC2);
		answer(MAC2);
		assertNull(nextStarted());
		// With nothing picked, the failure dialog is showing by 18 s, and one second later the
		// scan callback is gone.
		shadowOf(Looper.getMainLooper()).idleFor(18, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(scan));
		// a search running when the page closes ends with it
		click(search, R.id.go);
		searchScreen.pause().stop().destroy();
		assertFalse(shadowOf(adapter).getLeScanCallbacks().contains(scan));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tagsKeepTheirOwnPhotos() throws Exception {
		// Each naming screen gets its own tag's name and address. Only the first crop returns OK,
		// so only MAC gets an image path and the cancelled crop leaves MAC2's image null.
		SelleTroXinXiangMu first = start(SelleTroXinXiangMu.class, "name", "AMI01", "address", MAC);
		crop(first, Activity.RESULT_OK);
		((EditText) first.findViewById(R.id.wupinmingcheng)).setText("Keys");
		click(first, R.id.xiayibu);
		File photo = new File(new BlueDeviceService(app).selectBlueDevice(MAC).getImage());
		SelleTroXinXiangMu second = start(SelleTroXinXiangMu.class, "name", "AMI02", "address", MAC2);
		crop(second, Activity.RESULT_CANCELED);
		((EditText) second.findViewById(R.id.wupinmingcheng)).setText("Bag");
		click(second, R.id.xiayibu);
		assertNull(new BlueDeviceService(app).selectBlueDevice(MAC2).getImage());

		// the tag settings: renaming a tag without a photo after one with a photo
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// With MAC's settings open, saving MAC2's settings must not give MAC2 the other tag's
		// photo. A cancelled crop on MAC's screen keeps its stored path.
		RalteRio settings = start(RalteRio.class, "address", MAC);
		click(start(RalteRio.class, "address", MAC2), R.id.save);
		assertNull(new BlueDeviceService(app).selectBlueDevice(MAC2).getImage());
		crop(settings, Activity.RESULT_CANCELED);
		click(settings, R.id.save);
		assertEquals(photo.getPath(), new BlueDeviceService(app).selectBlueDevice(MAC).getImage());
	}

	/** A photo is picked and the crop screen answers. */
	private static void crop(Activity screen, int result) {
		// Each of the two screens has its own cropRawPhoto, and any other screen type fails the
		// cast.
		if (screen instanceof RalteRio) {
			((RalteRio) screen).cropRawPhoto(Uri.parse("file:///sdcard/DCIM/keys.jpg"));
		} else {
			((SelleTroXinXiangMu) screen).cropRawPhoto(Uri.parse("file:///sdcard/DCIM/keys.jpg"));
		}
		// The crop screen is started for a result, answered here with the given code and an empty
		// intent.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(crop.intent, result, new Intent());
	}

	@Test
	public void findTag() {
		save(MAC, "AMIKeys", 0);
		JalmeFenSheBei list = start(JalmeFenSheBei.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Clicking the saved, disconnected tag makes the screen connect it. After the answer, the
		// latest write is the notification-enable value, the connect column is 1 and the find
		// screen is started.
		shadowOf(rows).performItemClick(0);
		BluetoothGatt gatt = answer(MAC);
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		Intent next = nextStarted();
		assertEquals(JalmeFenSheBeiSaoMiao.class.getName(), next.getComponent().getClassName());
		assertEquals(1, new BlueDeviceService(app).selectBlueDevice(MAC).getConnect());

		// The RSSI is set before the find screen starts. After three seconds of looper time, the
		// screen shows the percentage and the battery icon checked below.
		shadowOf(gatt).setRssi(-60);
		JalmeFenSheBeiSaoMiao find = Robolectric.buildActivity(JalmeFenSheBeiSaoMiao.class, next).setup().get();
		assertEquals("Keys", ((TextView) find.findViewById(R.id.device)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("98.88%", ((TextView) find.findViewById(R.id.percentage)).getText().toString());
		assertEquals(R.drawable.dianliangthree, shadowOf(((ImageView) find.findViewById(R.id.dianliang)).getDrawable()).getCreatedFromResId());
		// The sound button writes the four bytes checked below to the tag, and the zuihoukandao
		// row opens LocationFilter.
		click(find, R.id.shengyin);
		assertArrayEquals(new byte[] {(byte) 0xAA, 3, 5, 0x35}, shadowOf(gatt).getLatestWrittenBytes());
		click(find, R.id.zuihoukandao);
		assertEquals(LocationFilter.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void tagPickedByDefaultOpensWhenItConnects() {
		save(MAC, "AMIKeys", 0);
		// The list screen is in front when the service connects the tag by itself, and the list
		// still opens the find screen with the full stored name.
		start(JalmeFenSheBei.class);
		bleService.connect(MAC);
		answer(MAC);
		Intent next = nextStarted();
		assertEquals(JalmeFenSheBeiSaoMiao.class.getName(), next.getComponent().getClassName());
		assertEquals("AMIKeys", next.getStringExtra("name"));
	}

	@Test
	public void lostTagAlarms() {
		BluetoothGatt gatt = connectedTag();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// The fix at 39.9, 116.4 is what the lost tag's row records below.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// The stand-in's Geocoder knows no street.
		Definition.addressMap = "1 Main St";
		ActivityController<Yonghu> screen = Robolectric.buildActivity(Yonghu.class).setup();
		// Losing the tag with the list in front shows the missing-device dialog and stores connect
		// 0 along with the position and address. No notification is posted.
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		assertEquals("Keys:" + app.getString(R.string.missingDevice), dialogMessage());
		BlueDevice row = new BlueDeviceService(app).selectBlueDevice(MAC);
		assertEquals(0, row.getConnect());
		assertEquals("116.4", row.getLongitude());
		assertEquals("39.9", row.getLatitude());
		assertEquals("1 Main St", row.getAddressMap());
		assertEquals(0, notifications().size());

		// Auto-connect brings the tag back; lost behind the screens, it alarms by a notification.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(2, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
		gatt = answer(MAC);
		screen.pause();
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		assertEquals("Keys", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void quietPlaceSilencesTheAlarmUntilDeleted() {
		BluetoothGatt gatt = connectedTag();
		DisturbService places = new DisturbService(app);
		// The quiet place lies 0.0001 degrees of longitude from the phone position set below, and
		// the stored distance is 100.
		places.insertDisturb(new Disturb(0, "116.4001", "39.9", "home"));
		new DistanceService(app).insertDistance(new Distance(0, 100));
		ActivityController<Yonghu> screen = Robolectric.buildActivity(Yonghu.class).setup();
		// before the phone knows where it is, no quiet place can hold the alarm back
		Definition.bdlatitude = null;
		Definition.bdLongitude = null;
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		Dialog alarm = ShadowDialog.getLatestDialog();
		assertEquals("Keys:" + app.getString(R.string.missingDevice), dialogMessage());
		// Dismissing the alarm and waiting ten seconds brings the tag back for the next loss.
		alarm.findViewById(R.id.positiveButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		gatt = answer(MAC);
		// The phone now sits at the quiet place. The loss still stores connect 0, but no new
		// dialog appears, and no notification comes later from behind the screens either.
		Definition.bdlatitude = "39.9";
		Definition.bdLongitude = "116.4";
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		assertSame(alarm, ShadowDialog.getLatestDialog());
		assertEquals(0, new BlueDeviceService(app).selectBlueDevice(MAC).getConnect());
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		gatt = answer(MAC);
		screen.pause();
		shadowOf(gatt).notifyDisconnection(MAC);
		idle();
		assertEquals(0, notifications().size());

		// with no quiet place left, the alarm sounds again
		places.deleteDisturb(places.allDisturb().get(0));
		// After the place is deleted, the next loss behind the paused screen notifies again.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		shadowOf(answer(MAC)).notifyDisconnection(MAC);
		idle();
		assertEquals("Keys", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void laterAlarmKeepsItsSound() {
		BluetoothGatt first = connectedTag();
		save(MAC2, "AMIBag", 1);
		bleService.connect(MAC2);
		BluetoothGatt second = answer(MAC2);
		Definition.phoneState = 1;
		// The first loss at 0 s starts its 3 s sound, and at 2 s the second loss replaces
		// Definition.sp with a new SoundPool.
		shadowOf(first).notifyDisconnection(MAC);
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		SoundPool former = Definition.sp;
		shadowOf(second).notifyDisconnection(MAC2);
		idle();
		assertNotSame(former, Definition.sp);
		// the first alarm's 3 s are over, the second one's not
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// The first alarm's end at 3 s must not release the pool the second alarm is using; the
		// pool is cleared only after the second alarm ends at 5 s.
		assertNotNull(Definition.sp);
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertNull(Definition.sp);
	}

	@Test
	public void reconnectionAlert() {
		BluetoothGatt gatt = connectedTag();
		String alert = "Keys:" + app.getString(R.string.theConnected);
		// The first round stores reconnection 0 and the second stores 1. Each round loses the tag,
		// waits ten seconds for the service to reconnect and answers, and the theConnected toast
		// appears only after the round with the setting on.
		for (int reconnection = 0; reconnection < 2; reconnection++) {
			BlueDevice row = new BlueDeviceService(app).selectBlueDevice(MAC);
			row.setReconnection(reconnection);
			new BlueDeviceService(app).updateBlueDeviceMusicSetup(row);
			assertFalse(ShadowToast.showedToast(alert));
			shadowOf(gatt).notifyDisconnection(MAC);
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
			gatt = answer(MAC);
		}
		assertTrue(ShadowToast.showedToast(alert));
	}

	@Test
	public void doublePressRingsPhone() throws Exception {
		BluetoothGatt gatt = connectedTag();
		ActivityController<Yonghu> screen = Robolectric.buildActivity(Yonghu.class).setup();
		// One press shows nothing. A second press gives the lookingPhone dialog while the list is
		// in front, and a notification with that text once the list is paused.
		press(gatt, 0xAA);
		assertNull(ShadowDialog.getLatestDialog());
		press(gatt, 0xAA);
		assertEquals("Keys:" + app.getString(R.string.lookingPhone), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

		screen.pause();
		press(gatt, 0xAA);
		press(gatt, 0xAA);
		assertEquals(app.getString(R.string.lookingPhone), notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void longPressCallsSosOrRecords() throws Exception {
		BluetoothGatt gatt = connectedTag();
		ActivityController<Yonghu> list = Robolectric.buildActivity(Yonghu.class).setup();
		// With no SOS number, a press only toasts no_sosnum. Once "112" is saved, a press starts
		// ACTION_CALL to tel:112.
		press(gatt, 0xBB);
		assertEquals(app.getString(R.string.no_sosnum), ShadowToast.getTextOfLatestToast());
		Definition.saveSOS(app, "112");
		press(gatt, 0xBB);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:112", call.getDataString());

		list.pause();
		ActivityController<RecoderActivity> recorder = Robolectric.buildActivity(RecoderActivity.class).setup();
		TextView state = (TextView) recorder.get().findViewById(R.id.rec_start);
		// With the recorder screen in front, the same press starts a recording and the next one
		// stops it, and no call starts.
		press(gatt, 0xBB);
		assertEquals(app.getString(R.string.recodering), state.getText().toString());
		press(gatt, 0xBB);
		assertEquals(app.getString(R.string.recoder_start), state.getText().toString());
		assertNull(nextStarted());
		// Once the recorder screen is gone and the list is back in front, the press calls again.
		recorder.pause();
		list.resume();
		recorder.stop().destroy();
		press(gatt, 0xBB);
		assertEquals(Intent.ACTION_CALL, nextStarted().getAction());
	}

	@Test
	public void pressTakesPhoto() throws Exception {
		BluetoothGatt gatt = connectedTag();
		start(CameraActivity.class);
		// With the camera screen in front, the press saves one photo under eFinder/photo on
		// external storage and toasts its path. listFiles() returns null if that folder was never
		// made.
		press(gatt, 0xAA);
		File[] photos = new File(Environment.getExternalStorageDirectory(), "eFinder/photo").listFiles();
		assertEquals(1, photos.length);
		assertEquals(photos[0].getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tagListShowsStates() {
		save(MAC, "AMIKeys", 0);
		save(MAC2, "AMIBag", 0);
		save(MAC3, "AMIPurse", 2);
		Yonghu list = start(Yonghu.class);
		bleService.connect(MAC);
		answer(MAC);
		GridView grid = (GridView) list.findViewById(R.id.MainActivityGrid);
		// The grid lays out its items only when asked, and getChildAt needs those views.
		shadowOf(grid).populateItems();
		// Connect 1 after the answer shows connected, 0 shows disconnect and 2 shows loss.
		assertEquals(app.getString(R.string.connected), status(grid, 0));
		assertEquals(app.getString(R.string.disconnect), status(grid, 1));
		assertEquals(app.getString(R.string.loss), status(grid, 2));
		// A connected tag opens its settings screen. The others open JalvaRo with their connect
		// value as the "state" extra.
		shadowOf(grid).performItemClick(0);
		assertEquals(RalteRio.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(grid).performItemClick(1);
		Intent lost = nextStarted();
		assertEquals(JalvaRo.class.getName(), lost.getComponent().getClassName());
		assertEquals("0", lost.getStringExtra("state"));
		shadowOf(grid).performItemClick(2);
		assertEquals("2", nextStarted().getStringExtra("state"));
	}

	private static String status(GridView grid, int position) {
		// getChildAt counts from the first laid-out row, which is position 0 after populateItems.
		return ((TextView) grid.getChildAt(position).findViewById(R.id.MainActivityStatus)).getText().toString();
	}

	@Test
	public void jalvaRoReconnectsAndDeletes() {
		save(MAC, "AMIKeys", 0);
		JalvaRo screen = start(JalvaRo.class, "address", MAC, "state", "0");
		// The reconnect row connects the tag. The tag's answer closes the screen and stores
		// connect 1.
		click(screen, R.id.reconnectRl);
		answer(MAC);
		assertTrue(screen.isFinishing());
		assertEquals(1, new BlueDeviceService(app).selectBlueDevice(MAC).getConnect());

		screen = start(JalvaRo.class, "address", MAC, "state", "0");
		// A confirmed delete removes the row and the gattMap entry, and ten more seconds bring no
		// further connection attempt.
		click(screen, R.id.shanchu);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertNull(new BlueDeviceService(app).selectBlueDevice(MAC));
		assertFalse(Definition.gattMap.containsKey(MAC));
		int attempts = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(attempts, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
	}

	@Test
	public void savedTagsReconnectWhenServiceStarts() {
		save(MAC, "AMIKeys", 1);
		save(MAC3, "AMIPurse", 2);
		// Binding the service again connects the saved tag with connect 1 but not the one with 2.
		bindBle(app);
		idle();
		assertEquals(1, shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
		assertEquals(0, shadowOf(adapter.getRemoteDevice(MAC3)).getBluetoothGatts().size());
	}

	/** The tag notifies a press; the phone's clock moves on between presses. */
	private void press(BluetoothGatt gatt, int value) throws Exception {
		// The inherited waitFor holds the press until the wall clock passes Definition.timeOne, so
		// each press comes after the time stored there.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new Date().getTime() > Definition.timeOne;
			}
		});
		// The shadow tag cannot notify by itself, so the value is set and the GATT callback is
		// called directly. Idling runs whatever the press posts.
		press.setValue(new byte[] {(byte) value});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, press);
		idle();
	}

	private String dialogMessage() {
		// Reads the message view of the dialog shown last. With no dialog shown, this fails with a
		// NullPointerException.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	private List<Notification> notifications() {
		// Returns every notification posted so far in the test.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
}
