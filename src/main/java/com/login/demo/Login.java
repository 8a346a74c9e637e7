/*
 * Runs the login screen: it checks that email and password are filled in, posts them to the
 * server's login endpoint, and parses the JSON reply into LoginUitl. On a "success" flag it
 * records the user and the returned image names in static Definition fields, the user table and
 * the picture table, then opens MainActivity and finishes. A 10-second delayed runnable shows a
 * failure dialog unless a reply removes it first. onCreate loads the stored logo and prepares the
 * image cache folder whose path prefixes every stored picture path.
 */
package com.login.demo;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.activity.MainActivity;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.SavePictureService;
import com.bluetooth.db.dbservice.Userservices;
import com.bluetooth.db.entity.AppUser;
import com.bluetooth.db.entity.LoginUitl;
import com.bluetooth.db.entity.SavePicture;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenvibex.efinder.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Login extends MyUtils {

	private TextView register, login, forgot;
	private EditText email, password;
	private ImageView logo;
	private SavePicture savePicture;
	private AppUser user;
	private Handler handler = new Handler();
	private CustomDialog customDialog_login, customDialog_loginfailure;
	private String photoSavePath;
	private SavePictureService savePictureService = new SavePictureService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.denglu_login);
		init();// 加载控件
		bindingservice();//打开服务
		logoShow();//显示logo
		initData();// 创建图片缓存目录
		//关闭main 页面
		sendBroadcast(new Intent("ACTION_FINISH_MAIN"));
	}

	private void init() {
		logo = (ImageView) findViewById(R.id.logo);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		register = (TextView) findViewById(R.id.register);
		login = (TextView) findViewById(R.id.login);
		forgot = (TextView) findViewById(R.id.forgot);
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register.setOnClickListener(new register());
		login.setOnClickListener(new login());
		forgot.setOnClickListener(new forgot());
	}

	private void logoShow() {
		// 查询保存图片的地址
		List<SavePicture> listsavePicture = savePictureService
				.allSavePicture();
		// Only the first stored row is read; with no rows, or a file that no longer exists, the
		// default drawable is shown.
		if (listsavePicture.size() != 0) {
			File file = new File(listsavePicture.get(0).getMainPath());
			if (file.exists()) {
				Uri imagepath = Uri.fromFile(new File(listsavePicture.get(0)
						.getMainPath()));
				logo.setImageURI(imagepath);
			} else {
				logo.setImageResource(R.drawable.zhucetouxiang);
			}
		} else {
			logo.setImageResource(R.drawable.zhucetouxiang);
		}
	}

	//登陆http
	private void paramsHttp() {

		RequestParams params = new RequestParams();
		// The email travels in the query string while the password goes in the POST body of the
		// same request.
		params.addQueryStringParameter("email", user.getUserEmail());
		params.addBodyParameter("password", user.getUserPass());
		HttpUtils http = new HttpUtils();
		// The cache expiry matches the 10-second timeout scheduled in onStart.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.POST, Definition.ip
				+ "/appUser/login.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// If neither onSuccess branch removes this callback within 10 seconds,
						// runnable dismisses the waiting dialog and shows the failure dialog.
						handler.postDelayed(runnable, 10 * 1000);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 解析json数据
						Intent intent = new Intent();
						Gson gson = new Gson();
						LoginUitl loginUitl = gson.fromJson(
								responseInfo.result, LoginUitl.class);
						// Any other flag dismisses the dialog, cancels the timeout and shows the
						// error toast, so the user stays on this screen.
						if(loginUitl.getFlag().equals("success")){
							customDialog_login.dismiss();//关闭dialog
							handler.removeCallbacks(runnable);//停止hander
							// 获取用户登录成功的信息
							user.setUserName(loginUitl.getUserName());
							user.setUserEmail(loginUitl.getEmail());
							user.setUserPhone(loginUitl.getTelephone());
							// The logged-in user is kept in the static Definition.user and also
							// inserted into the database through Userservices.
							Definition.user = user;
							new Userservices(Login.this).insertUser(user);
							Definition.userTargetId = loginUitl.getTargetId();
							// 图片链接地址
							Definition.welcomeImg = loginUitl.getWelcomeImg();
							Definition.mainImg = loginUitl.getMainImg();

							// 获取数据库中的图片地址链接
							List<SavePicture> listsavePicture = savePictureService
									.allSavePicture();

							savePicture = new SavePicture();
							// When no storage was available photoSavePath is null, isInCacheFolder
							// returns false for both names, and no picture row is written or
							// changed.
							boolean inCache = isInCacheFolder(loginUitl.getMainImg())
									&& isInCacheFolder(loginUitl.getWelcomeImg());
							// With no stored row a new one is inserted; otherwise the row is
							// updated only when a stored path differs from the name the server
							// returned.
							if (inCache && listsavePicture.size() == 0) {

								savePicture
										.setMainPath(photoSavePath
												+ loginUitl.getMainImg());
								savePicture.setWelcomePath(photoSavePath
										+ loginUitl.getWelcomeImg());
								savePicture.setMark(2);
								savePictureService.insertSavePicture(savePicture);
							} else if (inCache && (!listsavePicture.get(0).getMainPath()
									.equals(loginUitl.getMainImg())
									|| !listsavePicture.get(0).getWelcomePath()
											.equals(loginUitl.getWelcomeImg()))) {

								savePicture
										.setMainPath(photoSavePath
												+ loginUitl.getMainImg());
								savePicture.setWelcomePath(photoSavePath
										+ loginUitl.getWelcomeImg());
								savePicture.setMark(2);
								savePictureService.updateSavePicture(savePicture);
							}
							intent.setClass(Login.this, MainActivity.class);
							startActivity(intent);
							finish();
						}else{
							customDialog_login.dismiss();
							handler.removeCallbacks(runnable);
							ToastUtils.showToast(Login.this, getResources().getString(R.string.error));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only logs the error; the timeout callback is not removed here, so the
						// failure dialog still appears after 10 seconds.
						Log.v("JOSN", error.getExceptionCode()+"===="+msg);
					}
				});
	}

	// 判断图片路径是否位于缓存目录内 (without storage there is no folder, so no picture is stored)
	private boolean isInCacheFolder(String name) {
		// A null folder gives false; a null name with a known folder gives true, since there is
		// nothing to resolve.
		if (photoSavePath == null || name == null) {
			return photoSavePath != null;
		}
		try {
			// Canonical paths resolve ".." and links, so a name such as "../x.png" resolves
			// outside the base and yields false.
			String base = new File(photoSavePath).getCanonicalPath();
			String target = new File(photoSavePath + name).getCanonicalPath();
			// The separator is appended so that a sibling such as "/sdcard/LogImg/cacheX/a.png"
			// does not pass a plain prefix check against "/sdcard/LogImg/cache".
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside the folder.
			return false;
		}
	}

	// email验证
	public boolean isEmail(String email) {
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\."
				+ "[0-9]{1,3}\\." + "[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))"
				+ "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern;
		pattern = Pattern.compile(emailRegex);
		Matcher m = pattern.matcher(email);
		return m.matches();
	}

	private void initData() {
		// 存储卡可用时创建图片缓存目录
		if (hasSdcard()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					"LogImg/cache");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The prefix ends with a separator because image names are appended to it directly.
			photoSavePath = "/sdcard/LogImg/cache/";
		} else {
			Toast.makeText(this, getResources().getString(R.string.sd),
					Toast.LENGTH_SHORT).show();
			
		}
	}

	// 判断存储卡是否能用
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only or removed card returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 注册按钮监听类
	class register implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Register and forgot open the same Register activity, told apart only by the "mark"
			// extra, "1" here and "3" in forgot.
			bundle.putString("mark", "1");
			intent.putExtras(bundle);
			intent.setClass(Login.this, Register.class);
			startActivity(intent);

		}
	}

	// 登陆按钮监听
	class login implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// The check is for exact emptiness, so a field holding only spaces still triggers a
			// request.
			if (email.getText().toString().equals("")
					|| password.getText().toString().equals("")) {
				ToastUtils.showToast(Login.this, getResources().getString(R.string.empty));
			} else {
				
				// 开启dialog
				customDialog_login = new CustomDialog(Login.this,
						R.layout.dialog_loginwaiting, R.style.DialogTheme);
				// The waiting dialog cannot be cancelled by the user; only a server reply or the
				// timeout runnable dismisses it.
				customDialog_login.setCancelable(false);
				customDialog_login.show();
				// A fresh AppUser is built for each attempt, and paramsHttp reads it from this
				// field.
				user = new AppUser();
				user.setUserEmail(email.getText().toString());
				user.setUserPass(password.getText().toString());
				paramsHttp();// 链接http
			}
		}
	}

	// 忘记按钮监听类
	class forgot implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("mark", "3");
			intent.putExtras(bundle);
			intent.setClass(Login.this, Register.class);
			startActivity(intent);
		}
	}

	// 定时器返回代码
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Replaces the waiting dialog with the failure dialog, which runnable_ble closes one
			// second later.
			customDialog_login.dismiss();
			customDialog_loginfailure = new CustomDialog(Login.this,
					R.layout.dialog_loginfailure, R.style.DialogTheme);
			customDialog_loginfailure.setCancelable(false);
			customDialog_loginfailure.show();
			handler.postDelayed(runnable_ble, 1000);
		}
	};

	private Runnable runnable_ble = new Runnable() {
		@Override
		public void run() {
			customDialog_loginfailure.dismiss();
		}
	};

	// 回收图片占用资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service connection held by serConn and clears bleService before the
		// activity goes away.
		unbindService(serConn);

		Definition.recycle(logo);

		bleService = null;
	}

	// 复写退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and consumes the event, so the default back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
