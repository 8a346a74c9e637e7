/*
 * Follows a tag declared lost. It goes from the disconnected-device screen through the lost
 * declaration and phone entry to clearing the mark, and it also covers a sighting reported when a
 * scan sees the tag. Each test first saves a tag and logs in a fresh account. It then checks
 * screen texts, the tag's stored connect value, the lost record, the BLE service's disconnect set
 * and, through ask, what the server holds for the tag. next asserts which screen was started and
 * builds it from that intent, so its extras carry over.
 */
package com.fenvibex.efinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.LoseDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.jalvaro.demo.JalvaRo;
import com.jalvaro.demo.WoDeShengMingDiuShi;
import com.jalvaro.demo.WoDeXiuGaiShouJiHaoMa;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torverex.demo.Yonghu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class LostTest extends AppTest {

	@Test
	public void declareLostThenClearTheMark() throws Exception {
		String mac = saveTagAndLogin("AA:BB:CC:00:00:01");
		// State 0 stands for a disconnected tag and 2 for one already declared lost, the same
		// values the stored connect field takes below.
		JalvaRo disconnected = start(JalvaRo.class, "address", mac, "state", "0");
		click(disconnected, R.id.shengmingdiushiRl);
		WoDeShengMingDiuShi lost = next(WoDeShengMingDiuShi.class);
		assertEquals("Keys", text(lost, R.id.shebeimingcheng));
		click(lost, R.id.queding);
		// Confirming without a phone number keeps the screen open and shows the isnull hint.
		assertEquals(app.getString(R.string.isnull), text(lost, R.id.tishi));

		click(lost, R.id.shengmingdiushiRl);
		WoDeXiuGaiShouJiHaoMa phone = next(WoDeXiuGaiShouJiHaoMa.class);
		AccountTest.type(phone, R.id.zhongguohaoma, "12345");
		click(phone, R.id.save);
		// The five-digit number is refused with the same hint; the full number then returns to the
		// lost screen with that number filled in.
		assertEquals(app.getString(R.string.isnull), text(phone, R.id.dangqianshoujihao));
		AccountTest.type(phone, R.id.zhongguohaoma, "13800138000");
		click(phone, R.id.save);
		lost = next(WoDeShengMingDiuShi.class);
		assertEquals("13800138000", text(lost, R.id.haoma));
		click(lost, R.id.queding);
		AccountTest.waitForFinish(lost);
		assertEquals(Yonghu.class.getName(), nextStarted().getComponent().getClassName());
		// Declaring stores connect 2 for the tag and the phone number in the lost-device table.
		assertEquals(2, new BlueDeviceService(app).selectBlueDevice(mac).getConnect());
		assertEquals("13800138000", new LoseDeviceService(app).selectLoseDevice(mac).getTelephone());

		final JalvaRo marked = start(JalvaRo.class, "address", mac, "state", "2");
		assertEquals(app.getString(R.string.yishengming), text(marked, R.id.biaoshi));
		click(marked, R.id.shengmingdiushiRl);
		// Clearing the mark finishes asynchronously, so the test polls until the label is empty.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(marked, R.id.biaoshi).isEmpty();
			}
		});
		assertEquals(0, new BlueDeviceService(app).selectBlueDevice(mac).getConnect());
		assertTrue(bleService.disConnDevices.contains(mac));
		// An empty JSON object from the server shows it holds no lost entry for this tag any more.
		assertEquals("{}", ask(mac));
	}

	@Test
	public void sightingByDisconnectShowsOnTheOwnersScreen() throws Exception {
		final String mac = saveTagAndLogin("AA:BB:CC:00:00:02");
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Enabled before declaring, so the LE scan checked below can register.
		shadowOf(adapter).setEnabled(true);
		WoDeShengMingDiuShi lost = start(WoDeShengMingDiuShi.class, "address", mac, "mark", "13800138000");
		click(lost, R.id.queding);
		AccountTest.waitForFinish(lost);
		// declaring restarts auto-connect, whose Disconnect scan now looks for AMI tags
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		// The location text that is sent with a sighting; the poll below looks for it in the
		// server's answer.
		Definition.addressMap = "12 Harbour Road";
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:66");
		shadowOf(other).setName("Watch");
		scan.onLeScan(other, -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("other devices are passed over", 1, shadowOf(adapter).getLeScanCallbacks().size());
		// another AMI tag stops the scan; the service's next round starts it again
		BluetoothDevice tag = adapter.getRemoteDevice("11:22:33:44:55:77");
		shadowOf(tag).setName("AMIBag");
		scan.onLeScan(tag, -50, new byte[0]);
		// Ten seconds of looper time let the service's next round register a fresh callback, which
		// getSingleLeScanCallback then returns.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		BluetoothDevice seen = adapter.getRemoteDevice(mac);
		shadowOf(seen).setName("AMIKeys");
		// The declared tag itself is seen; this ends the scan and sends the sighting with the
		// stored location text.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(seen, -70, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return ask(mac).contains("12 Harbour Road");
			}
		});

		// Opened with state 2, the owner's screen fetches the tag's entry, and the notice appears
		// only once that answer arrives.
		final JalvaRo owner = start(JalvaRo.class, "address", mac, "state", "2");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return owner.findViewById(R.id.find).getVisibility() == View.VISIBLE;
			}
		});
		String notice = text(owner, R.id.find);
		assertTrue(notice, notice.contains("AMIKeys") && notice.contains("12 Harbour Road"));
	}

	/** A saved tag "AMIKeys" (connect 0) and a logged-in owner with a session. */
	private String saveTagAndLogin(String mac) throws Exception {
		BlueDevice tag = new BlueDevice();
		tag.setDeviceName("AMIKeys");
		tag.setMacAddress(mac);
		new BlueDeviceService(app).insertBlueDevice(tag);
		String email = AccountTest.signUp(this);
		AccountTest.waitForFinish(AccountTest.login(this, email, "secret1"));
		nextStarted();
		return mac;
	}

	/** What the server tells this session about the tag, asked through the app's HTTP client. */
	private static String ask(String mac) throws Exception {
		// A one-slot array lets the anonymous callback hand the answer back; failures are stored
		// with a prefix, so the poll ends on either outcome.
		final String[] answer = new String[1];
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("macAddress", mac);
		// Uses the app's own HTTP client and Definition.ip, which AppTest points at the test
		// server.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Definition.ip + "/deviceLose/getLoseDevice.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				answer[0] = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				answer[0] = "failed: " + msg;
			}
		});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	private <T extends Activity> T next(Class<T> screen) {
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the very intent that was started, so the extras the previous screen added
		// reach the new one.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
