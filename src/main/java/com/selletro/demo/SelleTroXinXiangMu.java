/*
 * Registers a just-connected Bluetooth device: the launching intent supplies its name and address,
 * a BlueDevice row is looked up or inserted and marked connected, and the name is shown without
 * its first three characters for editing. The device picture is picked in a popup from the camera
 * or the gallery, and either image then goes through the system crop activity, whose output file
 * path ends up in path. The "next" button writes the edited name to the device through bleService,
 * saves the name and image path to the database, and opens SelleTroChengGong. A broadcast
 * receiver, registered only between onResume and onPause, shows incoming device data and passes
 * GATT events on to Definition.
 */
package com.selletro.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.MathUtils;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 触屏添加设备信息界面
 * 
 * @ClassName: SelleTroXinXiangMu
 * 
 */
public class SelleTroXinXiangMu extends MyUtils implements ICallSOS {

	/**
	 * The request codes below are distinct values so onActivityResult can tell which of the three
	 * launched activities is returning.
	 */
	private final String TAG = SelleTroXinXiangMu.class.getSimpleName();

	/* 从图库读取照片的请求码 */
	public static final int CODE_GALLERY_REQUEST = 0xa0;

	/* 从相机拍摄照片的请求码 */
	public static final int CODE_CAMERA_REQUEST = 0xa1;

	/* 裁剪完成的请求码 */
	public static final int CODE_RESULT_REQUEST = 0xa2;

	/* 自定义的弹窗 */
	private PopupWindow popWindow;

	/* 获取蓝牙设备名称 */
	private String bleName;

	/* 存放图片的绝对路径 */
	public String path = null;

	/* 获取蓝牙设备的地址 */
	private String bleAddress;

	/* 判断蓝牙是否连接的boolean 变量 */
	private boolean mConnect;

	/* 蓝牙的数据库操作类 */
	private BlueDeviceService blueDeviceService;

	/* 蓝牙信息实体类 */
	private BlueDevice blueDevice;

	/* 照片拍照后保存的文件夹路径和照片名称 */
	private String photoSavePath;
	/**
	 * Set by cropRawPhoto just before launching the crop; joined with photoSavePath into path when
	 * the crop returns.
	 */
	private String photoSaveName;

	/* 裁剪后照片的宽高 */
	private int output_X = 250, output_Y = 250;

	/* 返回按钮 */
	private ImageView img_guanbi;

	/* 跳转图片的相机 */
	private ImageView img_shebeipaizhao;

	/* 下一步 */
	private TextView img_xiayibu;

	/* 显示设备返回的数据 */
	private TextView tx_idhao;

	/* 蓝牙重命名的东西 */
	private EditText et_wupinmingcheng;

	/**
	 * MediaStore row created for a camera shot; the camera writes the full image here and it is
	 * later handed to the crop.
	 */
	private Uri photoUri;

	{
		// Runs during construction, before onCreate, so the service already exists when
		// getDataFromIntent queries it.
		blueDeviceService = new BlueDeviceService(this);
	}

	/**
	 * 广播接收
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Shows the device's raw data string in the ID field.
			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				tx_idhao.setText(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Definition.flag makes this handling happen once; clearing it makes later
				// disconnect broadcasts skip it until something sets the flag again.
				if (Definition.flag) {
					Definition.AddressState(SelleTroXinXiangMu.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				{
					Definition def = new Definition();
					def.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					// The shared characteristic list is emptied before the newly discovered
					// services are passed to displayGattServices.
					Definition.mGattCharacteristics.clear();
					displayGattServices(bleService.getSupportedGattServices());
				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_RSSI".equals(action)) {
			}

			else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				// Forwards a characteristic change, with the address extra, to
				// Definition.LookingPhone.
				Definition.LookingPhone(SelleTroXinXiangMu.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: init must run before getDataFromIntent, which sets an image on a view,
		// and updateUi needs the bleName that getDataFromIntent reads.
		setContentView(R.layout.selletro_xinxiangmu);
		init();
		initData();
		bindingservice();
		getDataFromIntent();
		updateUi();
	}

	/**
	 * 初始化控件
	 * 
	 * @Title: init
	 * 
	 */
	private void init() {
		img_guanbi = (ImageView) findViewById(R.id.guanbi);
		img_xiayibu = (TextView) findViewById(R.id.xiayibu);
		tx_idhao = (TextView) findViewById(R.id.idhao);
		et_wupinmingcheng = (EditText) findViewById(R.id.wupinmingcheng);
		img_shebeipaizhao = (ImageView) findViewById(R.id.shebeipaizhao);
		img_guanbi.setOnClickListener(new guanbi());
		img_xiayibu.setOnClickListener(new xiayibu());
		img_shebeipaizhao.setOnClickListener(new shebeipaizhao());
		et_wupinmingcheng.setOnClickListener(new wupinmingcheng());
	}

	/**
	 * 获取Intent传过来的数据
	 * 
	 * @Title: getDataFromIntent
	 * 
	 */
	private void getDataFromIntent() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are required; bleName is cut with substring(3) in updateUi.
		bleName = bundle.getString("name");
		bleAddress = bundle.getString("address");
		blueDeviceService.allBlueDevice();
		blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
		// No stored row for this address: insert one with defaults (connected, warning on, voice
		// off, sound time "3", distance "10", vibration on, no image) and the current location
		// from Definition.
		if (blueDevice == null) {
			blueDevice = new BlueDevice();
			blueDevice.setDeviceName(bleName);
			blueDevice.setMacAddress(bleAddress);
			blueDevice.setImage(null);
			blueDevice.setConnect(1);
			blueDevice.setLongitude(Definition.bdLongitude);
			blueDevice.setLatitude(Definition.bdlatitude);
			blueDevice.setWarning(1);
			blueDevice.setVoice(0);
			blueDevice.setSoundTime("3");
			blueDevice.setDistance("10");
			blueDevice.setVibration(1);
			blueDevice.setAddressMap(Definition.addressMap);
			blueDevice.setReconnection(0);
			blueDeviceService.insertBlueDevice(blueDevice);
		} else {
			// Known device: only the connection flag and address are updated; the other stored
			// settings are kept.
			img_shebeipaizhao.setImageResource(R.drawable.shebeipaizhao);
			blueDevice.setConnect(1);
			blueDevice.setMacAddress(bleAddress);
			blueDeviceService.updateBlueDeviceConnect(blueDevice);
		}
		// Re-read so blueDevice is the stored copy that xiayibu later updates.
		blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
	}

	/**
	 * 更新UI;
	 * 
	 * @Title: updateUi
	 * 
	 */
	private void updateUi() {

		// Drops the first three characters, which xiayibu adds back as "AMI" when saving; for
		// example "AMIKeys" is shown as "Keys".
		et_wupinmingcheng.setText(bleName.substring(3));
	}

	/**
	 * 注册广播接收
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Makes this screen the target of Definition's SOS callback, which ends up in call().
		Definition.callSOS = this;
		// 记录界面状态为0
		Definition.phoneState = 0;
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground and each register is matched by one unregister.
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	/**
	 * 反注册广播接收
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 记录界面状态为1
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	/**
	 * 解绑蓝牙的服务
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SOS callback and unbinds the Bluetooth service; bleService is cleared so it
		// is not used after unbinding.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
	}

	/**
	 * 初始化SDcard
	 * 
	 * @Title: initData
	 * 
	 */
	private void initData() {
		// With no mounted storage, photoSavePath stays null and only a toast is shown.
		if (hasSdcard()) {
			// 获取程序在内存卡中的目录并创建cache目录来保存图片
			File file = new File(Environment.getExternalStorageDirectory(), "BlueDevice/cache");
			if (!file.exists())
				file.mkdirs();

			photoSavePath = Environment.getExternalStorageDirectory() + "/BlueDevice/cache/";
		} else
			Toast.makeText(this, getResources().getString(R.string.sd), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 从图库获取图片
	 */
	public void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		// ACTION_GET_CONTENT with an image MIME type lets the user pick any image; its content URI
		// comes back in the result intent's data.
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 从摄像头获取图片
	 */
	public void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 以当前时间作为照片标题
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		// Title in the form year_month_day_hour_minute_second, so each capture gets its own
		// MediaStore entry.
		String filename = timeStampFormat.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// 指定摄像头拍摄图片的保存地址
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);

	}

	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop activity does nothing, so path keeps its last value.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// The gallery returns the chosen image's URI in data; the camera case instead uses
				// the photoUri stored before launch.
				Uri uri = data.getData();
				cropRawPhoto(uri);
				break;
			case CODE_CAMERA_REQUEST:
				cropRawPhoto(photoUri);
				break;
			case CODE_RESULT_REQUEST:
				if (data != null) {
					setImageToHeadView(data);
				}
				// Set when the crop returns, not when it is launched, so a cancelled crop leaves none.
				path = photoSavePath + photoSaveName;
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示裁剪后的图片
	 */
	private void setImageToHeadView(Intent intent) {

		// 以 Bitmap 形式返回的裁剪结果
		Bitmap bitmap = intent.getParcelableExtra("data");
		// Shows the bitmap returned because return-data was set; the same crop is also written to
		// the EXTRA_OUTPUT file.
		img_shebeipaizhao.setImageBitmap(bitmap);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void cropRawPhoto(Uri uri) {
		// Crops through the system crop action; its result returns under CODE_RESULT_REQUEST and
		// goes through onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 5);
		// Asks for a 5:4 selection while the output size below is 250x250.
		intent.putExtra("aspectY", 4);

		// outputX , outputY : 裁剪图片宽高 输出图片大小
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);

		// 指定裁剪后的文件夹及文件名文件
		photoSaveName = System.currentTimeMillis() + ".png";
		// The file name is the current millisecond count plus ".png", so each crop gets a new file
		// in the cache directory.
		File file = new File(photoSavePath, photoSaveName);
		Uri outputUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		Log.v("IAMGE", file.getPath());
		// return-data=true 以Bitmap形式返回裁剪结果
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY is a different state and gives
		// false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 编写一个显示popupwindow选择拍照或者是从相册中获取图片的方法
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// 设置布局文件
		if (popWindow == null) {
			// The popup is inflated once and reused; initPop runs only here, so its listeners are
			// attached a single time.
			View v = LayoutInflater.from(this).inflate(R.layout.choose, null);
			// 封装布局文件
			popWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 给popwindow中的控件赋予点击事件
			initPop(v);
		}
		// 设置popwindow进入屏幕时候动画效果
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 设置popwindow可获取焦点
		popWindow.setFocusable(true);
		// 设置pupupwindow 是否在touch时候消失
		popWindow.setOutsideTouchable(true);
		// 设置pupupwindow的背景
		popWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
		// 设置它随着键盘的变化而变化
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置在屏幕中间显示
		popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// 设置popwindow窗口的背景为半透明
		setWindowAlph(this, 0.4f);
		// 当背景弹窗消失时，将背景的透明属性变回来
		popWindow.setOnDismissListener(new OnDismissListener() {

			// 弹窗消失的时候被调用
			@Override
			public void onDismiss() {
				// Restores full opacity after the 0.4 dimming set when the popup was shown.
				setWindowAlph(SelleTroXinXiangMu.this, 1f);
			}
		});
	}

	/**
	 * 此方法是对showpopupwindow方法中操作popwindow中的控件方法
	 * 
	 * @param v
	 */
	public void initPop(View v) {
		TextView photograph = (TextView) v.findViewById(R.id.photograph);
		TextView albums = (TextView) v.findViewById(R.id.albums);
		LinearLayout cancel = (LinearLayout) v.findViewById(R.id.cancel);

		/**
		 * 弹窗三个控件的点击监听事件
		 */
		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Each option dismisses first, so the dismiss listener restores the window alpha
				// before the camera, gallery or cancel action proceeds.
				popWindow.dismiss();
				choseHeadImageFromCameraCapture();
			}
		});

		albums.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				choseHeadImageFromGallery();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * 改变透明属性
	 * 
	 * @Title: setWindowAlph
	 * @param context
	 * @param alph
	 */
	public void setWindowAlph(Context context, float alph) {
		// The context must be an Activity; any other context makes the cast throw.
		WindowManager.LayoutParams wl = ((Activity) context).getWindow().getAttributes();
		wl.alpha = alph;
		((Activity) context).getWindow().setAttributes(wl);
	}

	/**
	 * 关闭当前界面
	 */
	class guanbi implements OnClickListener {

		@Override
		public void onClick(View v) {
			SelleTroXinXiangMu.this.finish();
		}
	}

	/**
	 * 点击弹出选择头像方式的popupwindow
	 */
	class shebeipaizhao implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The photo view is used as the anchor; the popup is centred on screen.
			showPopupWindow(img_shebeipaizhao);
		}
	}

	/**
	 * 点击显示光标
	 */
	class wupinmingcheng implements OnClickListener {

		@Override
		public void onClick(View v) {
			et_wupinmingcheng.setCursorVisible(true);
		}

	}

	/**
	 * 点击下一步按钮触发的事件
	 */
	class xiayibu implements OnClickListener {
		/**
		 * One Intent per listener instance, reused on each valid click; the screen finishes right
		 * after it is started.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// Accepts 1 to 8 typed characters, not counting the "AMI" prefix added below: "Wallet"
			// (6) passes, while "Suitcase1" (9) or an empty field shows the length toast.
			if (et_wupinmingcheng.getText().toString().length() < 9 && et_wupinmingcheng.getText().toString().length() > 0) {

				// The prefixed name goes through MathUtils.encode, gets "BB00" in front and is
				// converted to bytes by HexString2Bytes before being written to the device.
				byte[] result = MathUtils.HexString2Bytes("BB00" + MathUtils.encode("AMI" + et_wupinmingcheng.getText().toString()));
				bleService.writeToDevice(bleAddress, result);
				// path is set when a crop from this screen returns, or null if none did.
				blueDevice.setImage(path);
				blueDevice.setDeviceName("AMI" + et_wupinmingcheng.getText().toString());
				blueDevice.setMacAddress(bleAddress);
				// Writes the image path and the prefixed name to the row re-read in
				// getDataFromIntent.
				blueDeviceService.updateBlueDevice(blueDevice);
				Bundle bundle = new Bundle();
				// Only the address is passed on; the next screen receives no other data from this
				// one.
				bundle.putString("address", bleAddress);
				intent.putExtras(bundle);
				intent.setClass(SelleTroXinXiangMu.this, SelleTroChengGong.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtils.showToast(SelleTroXinXiangMu.this, getResources().getString(R.string.namelenght));
			}
		}
	}

	@Override
	public void call() {
		// Called through the ICallSOS reference set in onResume, and hands the SOS handling back
		// to Definition with this screen as context.
		Definition.callSOS(this);
	}

}
