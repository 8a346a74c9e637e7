/*
 * Drives the settings screens under Robolectric with the inherited click, start and nextStarted
 * helpers, then checks what each screen shows against rows read back through DormancyService,
 * DisturbService and BlueDeviceService and against Definition's static fields. A child screen is
 * opened by taking the intent its parent last started and building that activity from it, so each
 * test follows the order in which the screens would launch. The tag settings test first connects a
 * shadow GATT for a saved device, so bytes written to the tag can be compared exactly. The
 * recorder tests create the output files and register playback lengths with ShadowMediaPlayer, so
 * the timing, list and seek checks have data to work on.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluetooth.ble.service.BleService;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.Disabled;
import com.bluetooth.yoursettings.SosNumberActivity;
import com.dorlator.dome.DorlaTor;
import com.ralterio.demo.RalteRio;
import com.ralterio.demo.RalteRioShengYin;
import com.ralterio.demo.WoDeZaiXianChongFu;
import com.ralterio.demo.WoDeZaiXianShengYinXuanZe;
import com.ralterio.demo.WoDeZaiXianXiuMianShiDuan;
import com.zensavan.RecoderActivity;
import com.zensavan.RecoderListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** Quiet settings, tag and alert settings, help pages, SOS number and recorder, through their screens. */
public class SettingsTest extends AppTest {

	/**
	 * Every tag test in this class saves and looks up its device under this one address, so
	 * saveTag, the screens' "address" extra and the service lookups must all agree on it.
	 */
	private static final String MAC = "00:11:22:33:44:66";

	/**
	 * Reads the view's text at this moment as a String. EditText ids work too, since EditText is a
	 * TextView, but any other view type fails the cast with ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the tasks queued on the main looper, so that posted click work, popups, dialogs and
	 * service callbacks have finished before the next assertion reads their result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen the last one started, checking which it is. */
	private <T extends Activity> T open(Class<T> screen) {
		// The intent the app last asked to start is checked first, so a wrong screen fails here
		// and not later. Building the activity from that same intent carries its extras, such as
		// the tag address, into the child screen.
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A finger drags the picker up by whole rows (down when negative) and lifts. */
	private static void drag(Activity screen, int id, int rows) {
		View picker = screen.findViewById(id);
		// Treats 40 dp as one row, and the finger moves up for positive rows. With a density of
		// 1.5, rows = 10 gives y = -600 px and rows = -1 gives y = 60 px.
		float y = -rows * 40 * picker.getResources().getDisplayMetrics().density;
		// Down, move and up must come in this order for the picker to see one drag that starts at
		// its top edge and ends at y.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
	}

	private void choose(int id) {
		// Clicks an item in the popup window opened last, so a click that opens the popup must
		// come first. Idling lets the choice reach the screen's fields.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	private BlueDeviceService devices() {
		// A fresh service on each call, so every lookup reads whatever the screens have stored by
		// then.
		return new BlueDeviceService(app);
	}

	private void saveTag() {
		// The ninth argument is the voice: 0, shown as the first sound. The two "10" strings are
		// the distance code and the alert length, which are read back below as the zhongjuli label
		// and as "10S".
		devices().insertBlueDevice(new BlueDevice(0, "AMIKeys", MAC, "", 1, "", "", 0, 0, "10", "10", 0, "", 0));
	}

	@Test
	public void quietHours() {
		ActivityController<Disabled> controller = Robolectric.buildActivity(Disabled.class).setup();
		Disabled quiet = controller.get();
		// Setting up the screen leaves one row with quiet hours off, 08:00 to 21:00, on all seven
		// days, which the labels show as meitian.
		Dormancy row = new DormancyService(app).allDormancy().get(0);
		assertEquals("0 08:00 21:00 1,2,3,4,5,6,7", row.getIsDormancy() + " " + row.getStartTime() + " " + row.getEndTime() + " " + row.getWeek());
		assertEquals("08:00", text(quiet, R.id.kaishishijian));
		assertEquals("21:00", text(quiet, R.id.jieshushijian));
		assertEquals(app.getString(R.string.meitian), text(quiet, R.id.meitian));

		// the period: an end before the start is refused, a later minute in the same hour is saved
		click(quiet, R.id.xiumianshijainRl);
		WoDeZaiXianXiuMianShiDuan period = open(WoDeZaiXianXiuMianShiDuan.class);
		click(period, R.id.jieshuRl);
		// Each row dragged up adds one to the hour, wrapping at 24: the end hour 21 plus 10 rows
		// is 31, shown as 07.
		drag(period, R.id.minute_pv, 10);
		assertEquals("07", text(period, R.id.jieshushi));
		// An end of 07:00 falls before the 08:00 start, so save only shows the compare toast,
		// keeps the screen open and leaves the stored end at 21:00.
		click(period, R.id.save);
		assertEquals(app.getString(R.string.compare), ShadowToast.getTextOfLatestToast());
		assertFalse(period.isFinishing());
		assertEquals("21:00", new DormancyService(app).allDormancy().get(0).getEndTime());
		// Thirty rows on the other picker move the end minutes from 00 to 30. The start then drops
		// one row, from 08 to 07, giving 07:00 to 07:30, which save accepts and stores.
		drag(period, R.id.second_pv, 30);
		click(period, R.id.kaishiRl);
		drag(period, R.id.minute_pv, -1);
		assertEquals("07", text(period, R.id.kaishishi));
		click(period, R.id.save);
		assertTrue(period.isFinishing());
		row = new DormancyService(app).allDormancy().get(0);
		assertEquals("07:00 07:30", row.getStartTime() + " " + row.getEndTime());

		// the days: Monday and Wednesday kept, stored in their slots, shown and reloaded
		click(quiet, R.id.chongfuRl);
		WoDeZaiXianChongFu days = open(WoDeZaiXianChongFu.class);
		// Unchecking the other five days leaves only Monday and Wednesday checked.
		for (int id : new int[] {R.id.tuesdayRl, R.id.thursdayRl, R.id.fridayRl, R.id.saturdayRl, R.id.sundayRl}) {
			click(days, id);
		}
		click(days, R.id.save);
		// The week keeps all seven comma-separated slots, each day in its own place and each
		// unchosen day empty.
		assertEquals("1,,3,,,,", new DormancyService(app).allDormancy().get(0).getWeek());
		// The quiet screen shows the new period and days only after a pause and resume, so it
		// reads the row again when it is resumed.
		controller.pause().resume();
		assertEquals("07:00", text(quiet, R.id.kaishishijian));
		assertEquals("07:30", text(quiet, R.id.jieshushijian));
		// Only filled slots are named in the label, joined by commas.
		assertEquals(app.getString(R.string.one) + "," + app.getString(R.string.three), text(quiet, R.id.meitian));
		click(quiet, R.id.chongfuRl);
		days = open(WoDeZaiXianChongFu.class);
		// Reopening the days screen sets the boxes from the stored slots: Monday and Wednesday on,
		// Tuesday and Sunday off.
		assertTrue(((CheckBox) days.findViewById(R.id.checkboxyi)).isChecked());
		assertTrue(((CheckBox) days.findViewById(R.id.checkboxsan)).isChecked());
		assertFalse(((CheckBox) days.findViewById(R.id.checkboxer)).isChecked());
		assertFalse(((CheckBox) days.findViewById(R.id.checkboxri)).isChecked());

		// the switch is stored by save
		click(quiet, R.id.xiumiankaiguan);
		click(quiet, R.id.save);
		assertEquals(1, new DormancyService(app).allDormancy().get(0).getIsDormancy());
		assertTrue(quiet.isFinishing());
	}

	@Test
	public void noQuietDayChosen() {
		ActivityController<Disabled> controller = Robolectric.buildActivity(Disabled.class).setup();
		click(controller.get(), R.id.chongfuRl);
		WoDeZaiXianChongFu days = open(WoDeZaiXianChongFu.class);
		// Unchecks all seven days, starting from the default of every day chosen.
		for (int id : new int[] {R.id.mondayRl, R.id.tuesdayRl, R.id.wednesdayRl, R.id.thursdayRl, R.id.fridayRl, R.id.saturdayRl, R.id.sundayRl}) {
			click(days, id);
		}
		click(days, R.id.save);
		// Seven empty slots still leave six commas, and the label then shows an empty string
		// rather than the meitian text.
		assertEquals(",,,,,,", new DormancyService(app).allDormancy().get(0).getWeek());
		controller.pause().resume();
		assertEquals("", text(controller.get(), R.id.meitian));
	}

	@Test
	public void quietPlaceListedAndDeleted() {
		// The place is stored before the screen starts, so the list loads it during setup.
		new DisturbService(app).insertDisturb(new Disturb(0, "113.93", "22.53", "Keji Road 1"));
		Disabled quiet = start(Disabled.class);
		ListView list = (ListView) quiet.findViewById(R.id.lv);
		// The adapter builds the row view directly, without waiting for the list to lay out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Keji Road 1", ((TextView) row.findViewById(R.id.address)).getText().toString());
		// Clicking a place asks for confirmation. Its positive button deletes the stored row and
		// leaves the list's adapter holding none.
		list.performItemClick(row, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		idle();
		assertTrue(new DisturbService(app).allDisturb().isEmpty());
		assertEquals(0, ((ListView) quiet.findViewById(R.id.lv)).getAdapter().getCount());
	}

	@Test
	public void sosNumber() {
		ActivityController<Disabled> quietScreen = Robolectric.buildActivity(Disabled.class).setup();
		Disabled quiet = quietScreen.get();
		click(quiet, R.id.sos);
		// The SOS screen is started for a result, and the request keeps the intent that the result
		// is routed back with below.
		ShadowActivity.IntentForResult request = shadowOf(quiet).getNextStartedActivityForResult();
		// The quiet screen is paused before the SOS screen is created and resumed, matching the
		// order in which Android changes the front screen.
		quietScreen.pause();
		ActivityController<SosNumberActivity> sosScreen = Robolectric.buildActivity(SosNumberActivity.class, request.intent).setup();
		SosNumberActivity sos = sosScreen.get();
		// With no number stored, the haoma line is hidden.
		assertEquals(View.GONE, sos.findViewById(R.id.haoma).getVisibility());
		EditText field = (EditText) sos.findViewById(R.id.zhongguohaoma);
		// Two digits are refused with the sos_error toast, the screen stays open and nothing is
		// stored. Three digits are saved and close the screen.
		field.setText("11");
		click(sos, R.id.save);
		assertEquals(app.getString(R.string.sos_error), ShadowToast.getTextOfLatestToast());
		assertFalse(sos.isFinishing());
		assertEquals("", Definition.getSOS(app));
		field.setText("110");
		click(sos, R.id.save);
		assertTrue(sos.isFinishing());
		assertEquals("110", Definition.getSOS(app));
		// Robolectric does not pass results between activities, so the test hands the SOS screen's
		// result code and intent to the quiet screen, which then shows the number.
		shadowOf(quiet).receiveResult(request.intent, shadowOf(sos).getResultCode(), shadowOf(sos).getResultIntent());
		assertEquals("110", text(quiet, R.id.number));
		// the SOS goes through the screen in front again, and no closed screen keeps it
		sosScreen.pause();
		quietScreen.resume();
		sosScreen.stop().destroy();
		assertSame(quiet, Definition.callSOS);
		quietScreen.pause().stop().destroy();
		assertNull(Definition.callSOS);
		// A new SOS screen shows the saved number in the line that was hidden at first.
		assertEquals("110", text(start(SosNumberActivity.class), R.id.haoma));
	}

	@Test
	public void tagSettings() {
		// gattMap is static and outlives each test, so entries left by earlier tests are dropped
		// first.
		Definition.gattMap.clear();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		saveTag();
		bleService.connect(MAC);
		// The connect call left one GATT on the shadow device, and the test plays the tag's side
		// through it.
		BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
		// The tag offers its service with a notifying press characteristic and a writable
		// characteristic. The press characteristic carries the client configuration descriptor
		// that a subscription writes to.
		BluetoothGattService tag = new BluetoothGattService(BleService.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic press = new BluetoothGattCharacteristic(BleService.PRESS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		press.addDescriptor(new BluetoothGattDescriptor(BleService.CCC, 0));
		tag.addCharacteristic(press);
		tag.addCharacteristic(new BluetoothGattCharacteristic(BleService.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
		shadowOf(gatt).addDiscoverableService(tag);
		// Reporting the connection and idling lets the service discover the services and write its
		// subscription. Those bytes are kept to show later that a refused save writes nothing.
		shadowOf(gatt).notifyConnection(MAC);
		idle();
		byte[] subscribed = shadowOf(gatt).getLatestWrittenBytes();

		RalteRio settings = start(RalteRio.class, "address", MAC);
		// The stored name "AMIKeys" is shown without its AMI prefix.
		assertEquals("Keys", text(settings, R.id.shebeimingcheng));
		assertFalse(((CheckBox) settings.findViewById(R.id.shezhizhendongkaiguan)).isChecked());
		EditText name = (EditText) settings.findViewById(R.id.shebeimingcheng);
		// Nine letters are refused with the namelenght toast. The same array is still the latest
		// write, and the stored name stays as it was.
		name.setText("Backpacks");
		click(settings, R.id.save);
		assertEquals(app.getString(R.string.namelenght), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertSame(subscribed, shadowOf(gatt).getLatestWrittenBytes());
		assertEquals("AMIKeys", devices().selectBlueDevice(MAC).getDeviceName());
		// Eight letters are accepted. Turning vibration on and saving writes 0xBB, 0 and the
		// prefixed "AMIBackpack", 13 bytes in all, and stores that name with vibration 1.
		name.setText("Backpack");
		click(settings, R.id.shezhizhendongkaiguan);
		click(settings, R.id.save);
		assertTrue(settings.isFinishing());
		assertArrayEquals(new byte[] {(byte) 0xBB, 0, 'A', 'M', 'I', 'B', 'a', 'c', 'k', 'p', 'a', 'c', 'k'}, shadowOf(gatt).getLatestWrittenBytes());
		BlueDevice row = devices().selectBlueDevice(MAC);
		assertEquals("AMIBackpack 1", row.getDeviceName() + " " + row.getVibration());

		// the distance shown from the stored code, chosen, and stored back from the label
		String[] shown = {app.getString(R.string.zhongjuli), app.getString(R.string.jinjuli), app.getString(R.string.yuanjuli)};
		int[] chosen = {R.id.close, R.id.remote, R.id.perimeter};
		String[] stored = {"5", "20", "10"};
		for (int i = 0; i < 3; i++) {
			settings = start(RalteRio.class, "address", MAC);
			assertEquals(shown[i], text(settings, R.id.baojingjuli));
			click(settings, R.id.shezhibaojingjuliRl);
			choose(chosen[i]);
			click(settings, R.id.save);
			assertEquals(stored[i], devices().selectBlueDevice(MAC).getDistance());
		}
		// The sound row opens the alert screen rather than a popup.
		click(settings, R.id.shezhishengyinRl);
		assertEquals(RalteRioShengYin.class.getName(), nextStarted().getComponent().getClassName());

		// delete: the tag is let go and its row removed
		settings = start(RalteRio.class, "address", MAC);
		click(settings, R.id.shanchu);
		// Confirming the delete removes the stored row, drops the tag from gattMap, closes its
		// GATT and closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
		assertNull(devices().selectBlueDevice(MAC));
		assertFalse(Definition.gattMap.containsKey(MAC));
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void alertSettings() {
		saveTag();
		RalteRioShengYin alert = start(RalteRioShengYin.class, "address", MAC);
		// The stored alert length "10" is shown with an S appended, and voice 0 is shown as the
		// voiceone label.
		assertEquals("10S", text(alert, R.id.shichang));
		assertEquals(app.getString(R.string.voiceone), text(alert, R.id.xuanzhongmusic));
		click(alert, R.id.shengyinxuanzeRl);
		// The sound picker checks the box for the stored voice. Choices count from zero, so
		// picking three stores 2.
		WoDeZaiXianShengYinXuanZe sound = open(WoDeZaiXianShengYinXuanZe.class);
		assertTrue(((Checkable) sound.findViewById(R.id.one)).isChecked());
		click(sound, R.id.three);
		click(sound, R.id.save);
		assertEquals(2, devices().selectBlueDevice(MAC).getVoice());

		// Saving in the picker starts the alert screen again, which now shows the voicethree
		// label.
		alert = open(RalteRioShengYin.class);
		assertEquals(app.getString(R.string.voicethree), text(alert, R.id.xuanzhongmusic));
		// The disconnect switch stores warning 1 and the reconnection switch stores reconnection
		// 1. In this screen's popup, perimeter stores an alert length of 5, while in the distance
		// popup it stored "10".
		click(alert, R.id.duankaitixingkaiguan);
		click(alert, R.id.tixingshichangRl);
		choose(R.id.perimeter);
		click(alert, R.id.reconnection);
		click(alert, R.id.save);
		BlueDevice row = devices().selectBlueDevice(MAC);
		assertEquals("1 5 1 2", row.getWarning() + " " + row.getSoundTime() + " " + row.getReconnection() + " " + row.getVoice());
	}

	@Test
	public void soundPickerSavesTheStoredChoiceUntouched() {
		// Voice 6 is checked as the seventh box, and saving without a click must keep 6 rather
		// than fall back to the first sound.
		devices().insertBlueDevice(new BlueDevice(0, "AMIKeys", MAC, "", 1, "", "", 0, 6, "10", "10", 0, "", 0));
		WoDeZaiXianShengYinXuanZe sound = start(WoDeZaiXianShengYinXuanZe.class, "address", MAC);
		assertTrue(((Checkable) sound.findViewById(R.id.seven)).isChecked());
		click(sound, R.id.save);
		assertEquals(6, devices().selectBlueDevice(MAC).getVoice());
	}

	@Test
	public void helpPages() {
		DorlaTor help = start(DorlaTor.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) help.findViewById(R.id.ll);
		// The dot for the page in view is disabled and the others are enabled, starting from page
		// 0.
		assertFalse(dots.getChildAt(0).isEnabled());
		// Clicking a dot turns the pager to that page, and turning the pager moves the disabled
		// dot with it. Reaching page 3 needs at least four pages.
		dots.getChildAt(2).performClick();
		idle();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(3);
		idle();
		assertFalse(dots.getChildAt(3).isEnabled());
		assertTrue(dots.getChildAt(2).isEnabled());
	}

	@Test
	public void recorder() throws Exception {
		RecoderActivity rec = start(RecoderActivity.class);
		// Play stays disabled until a recording exists.
		assertFalse(rec.findViewById(R.id.rec_play).isEnabled());
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			// the first by the button, the second by the tag's long press
			if (i == 0) {
				click(rec, R.id.recoder);
			} else {
				// Definition.iRecoder reaches the open recorder screen, so calling it starts a
				// recording just as the button does.
				Definition.iRecoder.recoder();
				idle();
			}
			// Read from the private field on each pass, after the recording has started.
			MediaRecorder recorder = ReflectionHelpers.getField(rec, "recorder");
			assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
			assertEquals(app.getString(R.string.recodering), text(rec, R.id.rec_start));
			assertFalse(rec.findViewById(R.id.rec_play).isEnabled());
			// The recorder writes this file on a device; Robolectric's writes none, so the test
			// stands in for it, and gives the player the recording's length.
			File file = new File(shadowOf(recorder).getOutputPath());
			assertTrue(file.getParentFile().exists());
			assertTrue(file.createNewFile());
			// Pass 0 registers 5000 ms and pass 1 registers 10000 ms, so the two files can be told
			// apart by the length shown.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(5000 * (i + 1), 0));
			// Five seconds of main-looper time pass while the recording runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			names[i] = file.getName();
			// The second click stops and releases the recorder and shows the new file's name as
			// the title.
			click(rec, R.id.recoder);
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
			assertEquals(names[i], text(rec, R.id.rec_title));
		}
		assertNotEquals(names[0], names[1]);
		// The title and length belong to the last recording: 10000 ms, shown as 00:10.
		assertEquals("00:10", text(rec, R.id.max_time));

		// the list shows both, the current one checked; choosing the first loads it
		click(rec, R.id.rec_menu);
		// The list is started for a result. The test builds the list from that intent and later
		// hands its result back by hand.
		ShadowActivity.IntentForResult request = shadowOf(rec).getNextStartedActivityForResult();
		RecoderListActivity list = Robolectric.buildActivity(RecoderListActivity.class, request.intent).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals(2, listView.getAdapter().getCount());
		// The adapter's order is not assumed: first is the position holding the first recording,
		// and 1 - first holds the other.
		int first = listView.getAdapter().getItem(0).equals(names[0]) ? 0 : 1;
		// The current recording, which is the second one, is the checked row.
		assertTrue(((Checkable) listView.getAdapter().getView(1 - first, null, listView)).isChecked());
		listView.performItemClick(listView.getAdapter().getView(first, null, listView), first, first);
		assertTrue(list.isFinishing());
		// The player for the second recording is kept to check that it ends once the first
		// recording is loaded.
		MediaPlayer former = ReflectionHelpers.getField(rec, "player");
		// After the result, the old player reaches END, and the title and length switch to the
		// first recording: 5000 ms, shown as 00:05.
		shadowOf(rec).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(former).getState());
		assertEquals(names[0], text(rec, R.id.rec_title));
		assertEquals("00:05", text(rec, R.id.max_time));

		// play, pause and stop switch which buttons can be pressed
		boolean[][] states = {{false, true, true}, {true, false, true}, {true, false, false}};
		int[] buttons = {R.id.rec_play, R.id.rec_pause, R.id.rec_stop};
		for (int i = 0; i < 3; i++) {
			click(rec, buttons[i]);
			for (int b = 0; b < 3; b++) {
				assertEquals(states[i][b], rec.findViewById(buttons[b]).isEnabled());
			}
		}
		// Play after a pause goes on where the seek bar was dragged to
		click(rec, R.id.rec_play);
		click(rec, R.id.rec_pause);
		SeekBar seekBar = (SeekBar) rec.findViewById(R.id.seekBar);
		// setProgress does not call onStopTrackingTouch, so it is called here as a finger lift
		// would. Progress 50 lands at 2500 ms of the 5000 ms recording.
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		click(rec, R.id.rec_play);
		MediaPlayer player = ReflectionHelpers.getField(rec, "player");
		assertEquals(2500, player.getCurrentPosition());
	}

	@Test
	public void incomingCallStopsRecording() throws Exception {
		// A recording is started by the button. Its output file and a 1000 ms length are
		// registered so that stopping can load the player.
		ActivityController<RecoderActivity> controller = Robolectric.buildActivity(RecoderActivity.class).setup();
		click(controller.get(), R.id.recoder);
		MediaRecorder recorder = ReflectionHelpers.getField(controller.get(), "recorder");
		File file = new File(shadowOf(recorder).getOutputPath());
		assertTrue(file.createNewFile());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call state, announced by broadcast, stops and releases the recorder and puts
		// the rec_start label back to the recoder_start text.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		controller.pause();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals(app.getString(R.string.recoder_start), text(controller.get(), R.id.rec_start));
		// Once the call state goes back to idle, Definition.isPhoning is cleared.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
		assertFalse(Definition.isPhoning);
	}
}
