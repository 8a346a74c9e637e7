/*
 * Shows the signed-in user's profile (name, email, optional phone) and saved avatar, and sends the
 * user to Login whenever the shared Definition.user is null. The screen offers three actions:
 * close it, open Register to change the password, or confirm a logout that deletes the stored user
 * and clears the shared login state. While the screen is in the foreground it listens for
 * Bluetooth GATT broadcasts and hands disconnect, service-discovery and change events to
 * Definition helpers. onResume and onPause keep the receiver registration and
 * Definition.phoneState paired.
 */
package com.bluetooth.yoursettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.SavePictureService;
import com.bluetooth.db.dbservice.Userservices;
import com.bluetooth.db.entity.SavePicture;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.NotDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.login.demo.Login;
import com.login.demo.Register;
import com.fenvibex.efinder.R;

import java.io.File;
import java.util.List;

public class Oneself extends MyUtils {

	private RelativeLayout exitRl, phoneRl;
	private ImageView logo;
	private TextView oneselfname, emailname, phonename, lationView, changepasswor;

	/**
	 * Built when the activity is constructed, with the activity as its context; logoShow reads the
	 * saved pictures through it.
	 */
	private SavePictureService savePictureService = new SavePictureService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oneself);

		// init must run first because notLogin and logoShow write into the views it looks up;
		// onCreate keeps running even when notLogin has already called finish().
		init();
		notLogin();
		bindingservice();

		logoShow();
		
	}

	private void init() {
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		logo = (ImageView) findViewById(R.id.logo);
		oneselfname = (TextView) findViewById(R.id.oneselfname);
		emailname = (TextView) findViewById(R.id.emailname);
		phoneRl = (RelativeLayout) findViewById(R.id.phoneRl);
		phonename = (TextView) findViewById(R.id.phonename);
		lationView = (TextView) findViewById(R.id.lation);
		changepasswor = (TextView) findViewById(R.id.changepasswor);

		// The listeners are inner classes, so they can call this activity's methods such as
		// exitLogin and finish.
		lationView.setOnClickListener(new lation());
		exitRl.setOnClickListener(new exit());
		changepasswor.setOnClickListener(new changepasswor());

	}

	/**
	 * Only the first saved picture's main path is used, and the default drawable covers both an
	 * empty list and a file that no longer exists, e.g. one entry whose image was deleted from
	 * storage.
	 */
	private void logoShow() {
		List<SavePicture> listsavePicture = savePictureService
				.allSavePicture();
		if (listsavePicture.size() != 0) {

			File file = new File(listsavePicture.get(0).getMainPath());
			if (file.exists()) {
				Uri imagepath = Uri.fromFile(new File(listsavePicture.get(0).getMainPath()));

				logo.setImageURI(imagepath);
				
			}else {
			logo.setImageResource(R.drawable.zhucetouxiang);
		}
		
		}else {
			logo.setImageResource(R.drawable.zhucetouxiang);
		}
	}

	// 判断是否登录
	private void notLogin() {
		// Definition.user is static state shared across screens, and null means logged out; this
		// path only ever shows the phone row, and onResume is what hides it again.
		if (Definition.user != null) {
			oneselfname.setText(Definition.user.getUserName());
			emailname.setText(Definition.user.getUserEmail());
			if (Definition.user.getUserPhone() != null
					&& !"".equals(Definition.user.getUserPhone())) {
				phoneRl.setVisibility(View.VISIBLE);
				phonename.setText(Definition.user.getUserPhone());
			}

		} else {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Closes the screen only; the login state is left untouched, and logout goes through lation
	 * instead.
	 */
	class exit implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();

		}
	}

	// 退出登录
	class lation implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Builds a confirmation dialog in which only the positive button leads to exitLogin;
			// the negative button just dismisses it.
			NotDialog.Builder builder = new NotDialog.Builder(Oneself.this);
			builder.setMessage(v.getResources().getString(R.string.dialogLogin));
			builder.setTitle(v.getResources().getString(R.string.dialogTitle));
			builder.setPositiveButton(
					v.getResources().getString(R.string.dialogDetermine),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							exitLogin();

						}
					});

			builder.setNegativeButton(
					v.getResources().getString(R.string.dialogCancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		}

	}

	// 退出登录
	private void exitLogin() {
		// Removes the stored user record, then clears both static fields so other screens also see
		// the user as logged out before Login is shown; no network request is made on this path.
		new Userservices(this).deleteUser(Definition.user);
		Definition.user = null;
		Definition.userTargetId = null;

		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		finish();
	}

	private void paramsHttpexit() {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 4);
		http.send(
				HttpRequest.HttpMethod.POST,
				Definition.ip + "/appUser/logout.do",
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result.equals("success")) {
							new Userservices(Oneself.this).deleteUser(Definition.user);
							Definition.user = null;
							Definition.userTargetId = null;

							Intent intent = new Intent(Oneself.this, Login.class);
							startActivity(intent);
							finish();

						} else {
							ToastUtils.showToast(Oneself.this, Oneself.this.getResources().getString(R.string.userexit));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("JOSN", error.getExceptionCode() + "====" + msg);
						ToastUtils
								.showToast(
										Oneself.this,
										Oneself.this.getResources().getString(
												R.string.userexit));
					}
				});

	}

	// 修改密码
	class changepasswor implements View.OnClickListener {
		/**
		 * Created once per listener and reused on every click; putExtras merges the bundle into
		 * it, so repeated clicks keep the same mark value.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("mark", "2");

			intent.putExtras(bundle);
			intent.setClass(Oneself.this, Register.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// phoneState is 0 while this screen is resumed and 1 after onPause.
		Definition.phoneState = 0;
		// Runs again on every return, for example from Register, so profile changes appear; an
		// empty or null phone hides the row here, unlike in notLogin.
		if (Definition.user != null && Definition.user.getUserName() != null) {
			oneselfname.setText(Definition.user.getUserName());
			emailname.setText(Definition.user.getUserEmail());
			if (Definition.user.getUserPhone() != null
					&& !"".equals(Definition.user.getUserPhone())) {
				phoneRl.setVisibility(View.VISIBLE);
				phonename.setText(Definition.user.getUserPhone());
			} else {
				phoneRl.setVisibility(View.INVISIBLE);
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
			finish();
		}

		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in the foreground and every registration is matched.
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
		// serConn and bleService are inherited from MyUtils; bleService is cleared after the
		// unbind.
		unbindService(serConn);
		bleService = null;
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Branches on the action string; the connected, data-available and RSSI branches do
			// nothing.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				// 连接
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				// 获取到数据
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				// The shared Definition.flag makes AddressState run once per disconnect until
				// something sets the flag again.
				if (Definition.flag) {
					String macAddress = intent
							.getStringExtra("com.example.bluetooth.le.GATT_CHANGED");
					Definition.AddressState(Oneself.this, macAddress);
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// 获取服务列表
				Definition d = new Definition();
				String Address = intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED");
				d.ConnectionStatus(Address);
				// The shared characteristic list is emptied before displayGattServices refills it
				// from bleService, so entries from an earlier discovery don't pile up.
				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());

			} else if ("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
				// 信号强度，不处理
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				// GATT change events pass the device address from the same extra key to
				// LookingPhone.
				String macAddress = intent
						.getStringExtra("com.example.bluetooth.le.GATT_CHANGED");
				Definition.LookingPhone(Oneself.this, macAddress);
			}
		}
	};

}
