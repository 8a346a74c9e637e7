/*
 * Screen for creating an account, editing the signed-in user's name, phone and password, or
 * changing a password by email, with the mode chosen by the "mark" extra read at start-up. Each
 * submit button checks the fields with the regex helpers, shows a non-cancellable waiting dialog,
 * then posts the form to the server with xUtils HttpUtils. Each request's onStart schedules a
 * 10-second runnable that swaps the waiting dialog for a failure dialog, and each handled reply
 * removes that runnable before acting. Successful results either return to Login and finish, or
 * write the changed user back through Userservices and the shared Definition.user.
 */
package com.login.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.SavePictureService;
import com.bluetooth.db.dbservice.Userservices;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenvibex.efinder.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose views, listeners and mode-dependent visibility are set once in onCreate; the two
 * inner listener classes and four runnables all work through its fields.
 */
public class Register extends MyUtils
{
	private TextView register, update;
	private EditText name, email, password, confirmpassword, phone, code;
	/**
	 * Launch mode from the intent: "2" edits the current profile and "3" changes a password by
	 * email, while any other value keeps the registration layout. Both the update click handler
	 * and the update request branch on it.
	 */
	private String mark;
	/**
	 * These three strings serve both as mode codes for mark and as result codes from the register
	 * endpoint.
	 */
	private String DATA_ONE = "1";
	private String DATA_TWO = "2";
	private String DATA_THREE = "3";
	/**
	 * Each dialog is rebuilt on every submit or timeout, and the runnables dismiss whichever
	 * instance the field holds when they run.
	 */
	private CustomDialog customDialog_update, customDialog_register, customDialog_updatefailure, customDialog_registerfailure;
	/**
	 * Runs the timeout runnables; it is created while the activity is constructed, so it posts to
	 * the main thread's looper.
	 */
	private Handler handler = new Handler();
	private SavePictureService savePictureService = new SavePictureService(this);
	private ImageView logo;
	private RelativeLayout zhuceRl1, zhuceRl2, zhuceRlphone, zhuceRl5;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhuce_register);
		// init must come first, because getDataFromIntent sets text and visibility on the views
		// init looks up.
		init();
		getDataFromIntent();

	}

	private void init()
	{
		logo = (ImageView) findViewById(R.id.logo);
		name = (EditText) findViewById(R.id.name);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		code = (EditText) findViewById(R.id.code);
		phone = (EditText) findViewById(R.id.phone);
		register = (TextView) findViewById(R.id.register);
		update = (TextView) findViewById(R.id.update);
		zhuceRlphone = (RelativeLayout) findViewById(R.id.zhuceRlphone);
		zhuceRl1 = (RelativeLayout) findViewById(R.id.zhuceRl1);
		zhuceRl2 = (RelativeLayout) findViewById(R.id.zhuceRl2);
		zhuceRl5 = (RelativeLayout) findViewById(R.id.zhuceRl5);
		register.setOnClickListener(new register());
		update.setOnClickListener(new update());

	}

	private void getDataFromIntent()
	{

		Intent intent = this.getIntent();
		// Requires the launching intent to carry extras with a "mark" string, since the
		// comparisons below call equals on it.
		mark = intent.getExtras().getString("mark");

		// Profile edit shows the phone row and update button, hides register, zhuceRl5 and
		// zhuceRl2, and pre-fills name and phone from Definition.user, which must therefore be set
		// in this mode.
		if (mark.equals(DATA_TWO))
		{
			zhuceRlphone.setVisibility(View.VISIBLE);
			update.setVisibility(View.VISIBLE);
			register.setVisibility(View.INVISIBLE);
			zhuceRl5.setVisibility(View.INVISIBLE);
			zhuceRl2.setVisibility(View.INVISIBLE);
			name.setText(Definition.user.getUserName());
			phone.setText(Definition.user.getUserPhone());

		}
		// Password change relabels the update button, shows zhuceRl2, and hides zhuceRl1,
		// zhuceRl5, the phone row and register.
		if (mark.equals(DATA_THREE))
		{
			update.setText(getResources().getString(R.string.reset));
			update.setVisibility(View.VISIBLE);
			zhuceRl2.setVisibility(View.VISIBLE);
			register.setVisibility(View.INVISIBLE);
			zhuceRl1.setVisibility(View.INVISIBLE);
			zhuceRl5.setVisibility(View.INVISIBLE);
			zhuceRlphone.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Sends the registration form; only the password goes in the POST body, while userName, email
	 * and customerCode travel as query-string parameters. It runs only after the register listener
	 * has validated every field and shown customDialog_register.
	 */
	private void paramsHttp()
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userName", name.getText().toString());
		params.addQueryStringParameter("email", email.getText().toString());
		params.addBodyParameter("password", password.getText().toString());
		params.addQueryStringParameter("customerCode", code.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(100000);
		http.send(HttpRequest.HttpMethod.POST, Definition.ip + "/appUser/regist.do", params, new RequestCallBack<String>()
		{

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{

				// Result "1" means the account was created, so the form is cleared and Login
				// replaces this screen. "2" and "3" show the exist and nocode messages and leave
				// the form for correction. Any other body matches no branch, so the waiting dialog
				// stays until the 10-second runnable replaces it.
				if (responseInfo.result.equals(DATA_ONE))
				{
					customDialog_register.dismiss();
					handler.removeCallbacks(runnable_register);
					email.setText("");
					name.setText("");
					password.setText("");
					code.setText("");
					confirmpassword.setText("");
					Intent intent = new Intent();
					intent.setClass(Register.this, Login.class);
					startActivity(intent);
					finish();
				}
				else if (responseInfo.result.equals(DATA_TWO))
				{
					customDialog_register.dismiss();
					handler.removeCallbacks(runnable_register);
					ToastUtils.showToast(Register.this, getResources().getString(R.string.exist));

				}
				else if (responseInfo.result.equals(DATA_THREE))
				{
					customDialog_register.dismiss();
					handler.removeCallbacks(runnable_register);
					ToastUtils.showToast(Register.this, getResources().getString(R.string.nocode));

				}

			}

			@Override
			public void onStart()
			{

				// Arms the timeout: if no handled reply removes runnable_register within 10000 ms,
				// the waiting dialog is swapped for the failure dialog.
				handler.postDelayed(runnable_register, 10000);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// A network failure is only logged; the runnable posted in onStart stays pending,
				// so the failure dialog appears once the 10 seconds pass.
				Log.v("JOSN", error.getExceptionCode() + "======" + msg);
			}
		});

	}

	/**
	 * Checks fields in a fixed order and shows only the first failing message. For example, a
	 * valid name with email "a@b" stops at the email check, because nothing after the @ ends in a
	 * dot, so password and code problems are not reported.
	 */
	class register implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			boolean isEmail = isEmail(email.getText().toString());
			boolean isName = isName(name.getText().toString());
			boolean isPassword = isPassword(password.getText().toString());
			boolean isCode = isCode(code.getText().toString());
			if (!isName)
			{
				ToastUtils.showToast(Register.this, getResources().getString(R.string.username));
			}
			else if (!isEmail)
			{
				ToastUtils.showToast(Register.this, getResources().getString(R.string.useremail));
			}
			else if (!isPassword)
			{
				ToastUtils.showToast(Register.this, getResources().getString(R.string.userpassword));
			}
			else if (!isCode)
			{
				ToastUtils.showToast(Register.this, getResources().getString(R.string.usercode));
			}
			else if (!password.getText().toString().equals(confirmpassword.getText().toString()))
			{
				ToastUtils.showToast(Register.this, getResources().getString(R.string.different));
			}
			else
			{
				customDialog_register = new CustomDialog(Register.this, R.layout.dialog_registerwaiting, R.style.DialogTheme);
				customDialog_register.setCancelable(false);
				customDialog_register.show();
				paramsHttp();
			}

		}

	}

	// 判断邮箱格式是否正确
	public boolean isEmail(String email)
	{
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// 判断用户名格式是否正确
	public boolean isName(String name)
	{
		// Accepts 1 to 12 characters, each a CJK ideograph from U+4E00 to U+9FA5, an ASCII letter,
		// a digit or an underscore; an empty string or one with spaces fails.
		String str = "^([\u4e00-\u9fa5]|[a-zA-Z]|[0-9_]){1,12}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	// 判断Password格式是否正确
	public boolean isPassword(String password)
	{
		// Accepts 6 to 18 ASCII letters, digits or underscores, so "abc123" passes and the
		// five-character "abc12" fails.
		String str = "^([0-9_]|[a-zA-Z]){6,18}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(password);
		return m.matches();
	}

	// 判断用户邀请码格式是否正确
	public boolean isCode(String Code)
	{
		// Exactly eight characters, each a digit or underscore.
		String str = "^[0-9_]{8}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(Code);
		return m.matches();
	}

	// 判断电话格式是否正确
	public boolean isPhone(String phone)
	{
		// Exactly eleven digits or underscores; the profile-edit handler applies it only when the
		// phone field is non-empty.
		String str = "^[0-9_]{11}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Builds the request from mark. Profile edit sends the typed name and phone with the stored
	 * user's email, and password change sends only the typed email. In both modes the password
	 * goes in the POST body.
	 */
	private void paramsHttpUpdate()
	{
		RequestParams params = new RequestParams();
		if (mark.equals(DATA_TWO))
		{
			params.addQueryStringParameter("userName", name.getText().toString());
			params.addQueryStringParameter("telephone", phone.getText().toString());
			params.addBodyParameter("password", password.getText().toString());
			params.addQueryStringParameter("email", Definition.user.getUserEmail());
		}
		else if (mark.equals(DATA_THREE))
		{
			params.addBodyParameter("password", password.getText().toString());
			params.addQueryStringParameter("email", email.getText().toString());
		}
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.POST, Definition.ip + "/appUser/modifyAppUser.do", params, new RequestCallBack<String>()
		{

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{

				// Only the exact body "success" counts; any other reply shows the updateerror
				// message.
				if (responseInfo.result.equals("success"))
				{
					// After a profile edit the app also calls logout.do. runnable_update stays
					// armed until that second reply, so the 10-second window started in onStart
					// covers both requests.
					if (mark.equals(DATA_TWO))
					{
						HttpUtils http = new HttpUtils();
						http.configCurrentHttpCacheExpiry(10000);
						http.send(HttpRequest.HttpMethod.POST, Definition.ip + "/appUser/logout.do", new RequestCallBack<String>()
						{

							@Override
							public void onLoading(long total, long current, boolean isUploading)
							{
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{

								if (responseInfo.result.equals("success"))
								{
									customDialog_update.dismiss();
									handler.removeCallbacks(runnable_update);
									// A non-empty password means the credentials changed, so the
									// local user record is deleted and Definition.user cleared
									// before Login opens. With an empty password, the new name and
									// phone are copied into Definition.user and saved locally
									// instead.
									if (password.getText().toString().length() > 0)
									{
										new Userservices(Register.this).deleteUser(Definition.user);
										Definition.user = null;
										Intent intent = new Intent();
										intent.setClass(Register.this, Login.class);
										startActivity(intent);

									}
									else
									{
										Definition.user.setUserName(name.getText().toString());
										Definition.user.setUserPhone(phone.getText().toString());
										new Userservices(Register.this).updateUser(Definition.user);

									}
									// This screen closes in both cases.
									finish();

								}
								else
								{
									// A logout reply other than "success" shows the userexit
									// message and leaves the screen open.
									customDialog_update.dismiss();
									handler.removeCallbacks(runnable_update);
									ToastUtils.showToast(Register.this, getResources().getString(R.string.userexit));

								}

							}

							@Override
							public void onStart()
							{

							}

							@Override
							public void onFailure(HttpException error, String msg)
							{
								// A logout failure is only logged, so runnable_update later fires
								// and shows the update failure dialog.
								Log.v("JOSN", error.getExceptionCode() + "==异常======" + msg);
							}
						});

					}
					else
					{
						// On the password-change path, the local user is deleted and
						// Definition.user cleared before returning to Login.
						customDialog_update.dismiss();
						handler.removeCallbacks(runnable_update);
						new Userservices(Register.this).deleteUser(Definition.user);
						Definition.user = null;
						Intent intent = new Intent();
						intent.setClass(Register.this, Login.class);
						startActivity(intent);
						finish();
					}

				}
				else
				{
					customDialog_update.dismiss();
					handler.removeCallbacks(runnable_update);
					ToastUtils.showToast(Register.this, getResources().getString(R.string.updateerror));

				}

			}

			@Override
			public void onStart()
			{

				// Uses the same 10000 ms timeout as registration, cancelled by every branch that
				// dismisses customDialog_update.
				handler.postDelayed(runnable_update, 10000);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// Only logged; the pending timeout still shows the failure dialog.
				Log.v("JOSN", error.getExceptionCode() + "====" + msg);
			}
		});

	}

	/**
	 * In profile edit, phone and password are optional. Each is format-checked only when
	 * non-empty, and the confirm field is compared only when a password is typed. For example,
	 * name "Tom" with empty phone and password goes straight to the request. In password change,
	 * email, password and a matching confirmation are all required.
	 */
	class update implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			boolean isPassword = isPassword(password.getText().toString());
			if (mark.equals(DATA_TWO))
			{
				boolean isName = isName(name.getText().toString());
				boolean isPhone = isPhone(phone.getText().toString());
				if (!isName)
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.username));
				}
				else if (phone.getText().toString().length() > 0 && !isPhone)
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.updatephone));
				}
				else if (password.getText().toString().length() > 0 && !isPassword)
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.userpassword));
				}
				else if (password.getText().toString().length() > 0)
				{
					if (password.getText().toString().equals(confirmpassword.getText().toString()))
					{
						customDialog_update = new CustomDialog(Register.this, R.layout.dialog_updatewaiting, R.style.DialogTheme);
						customDialog_update.setCancelable(false);
						customDialog_update.show();
						paramsHttpUpdate();
					}
					else
					{
						ToastUtils.showToast(Register.this, getResources().getString(R.string.different));
					}
				}
				else
				{
					customDialog_update = new CustomDialog(Register.this, R.layout.dialog_updatewaiting, R.style.DialogTheme);
					customDialog_update.setCancelable(false);
					customDialog_update.show();
					paramsHttpUpdate();
				}
			}
			// Checked separately, but mark holds a single value, so at most one of the two blocks
			// runs.
			if (mark.equals(DATA_THREE))
			{
				boolean isEmail = isEmail(email.getText().toString());
				if (!isEmail)
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.useremail));
				}
				else if (!isPassword)
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.userpassword));
				}
				else if (!password.getText().toString().equals(confirmpassword.getText().toString()))
				{
					ToastUtils.showToast(Register.this, getResources().getString(R.string.different));
				}
				else
				{
					customDialog_update = new CustomDialog(Register.this, R.layout.dialog_updatewaiting, R.style.DialogTheme);
					customDialog_update.setCancelable(false);
					customDialog_update.show();
					paramsHttpUpdate();
				}
			}
		}

	}

	/**
	 * Update timeout that replaces the waiting dialog with a failure dialog, then removes that
	 * dialog after 1500 ms through runnable_updatefailure.
	 */
	private Runnable runnable_update = new Runnable()
	{
		@Override
		public void run()
		{
			customDialog_update.dismiss();
			customDialog_updatefailure = new CustomDialog(Register.this, R.layout.dialog_updatefailure, R.style.DialogTheme);
			customDialog_updatefailure.setCancelable(false);
			customDialog_updatefailure.show();
			handler.postDelayed(runnable_updatefailure, 1500);
		}
	};
	private Runnable runnable_updatefailure = new Runnable()
	{
		@Override
		public void run()
		{
			customDialog_updatefailure.dismiss();

		}
	};
	/**
	 * Registration timeout with the same pattern as runnable_update, except the failure dialog
	 * stays for 1000 ms.
	 */
	private Runnable runnable_register = new Runnable()
	{
		@Override
		public void run()
		{
			customDialog_register.dismiss();
			customDialog_registerfailure = new CustomDialog(Register.this, R.layout.dialog_registerfailure, R.style.DialogTheme);
			customDialog_registerfailure.setCancelable(false);
			customDialog_registerfailure.show();
			handler.postDelayed(runnable_registerfailure, 1000);
		}
	};
	private Runnable runnable_registerfailure = new Runnable()
	{
		@Override
		public void run()
		{
			customDialog_registerfailure.dismiss();

		}
	};
}
