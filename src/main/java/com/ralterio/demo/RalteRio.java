/*
 * Shows and edits the settings of one stored Bluetooth device, picked by the "address" intent
 * extra: its name, image, alarm distance level and vibration flag, plus links to sound settings, a
 * location map and deletion. onCreate wires the views, prepares the image cache folder, loads the
 * record through BlueDeviceService and binds the BLE service. Edits stay in fields and in the
 * distance label until save writes the new name to the device and updates the record. A new image
 * goes from camera or gallery through a crop activity to onActivityResult, which sets path. While
 * resumed, the activity registers itself as Definition.callSOS and listens for GATT broadcasts;
 * onPause stops listening.
 */
package com.ralterio.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.demo.LocationFilter;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.CustomDialog;
import com.bluetooth.tools.Definition;
import com.bluetooth.tools.MathUtils;
import com.bluetooth.tools.NotDialog;
import com.bluetooth.yoursettings.ICallSOS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.demo.MyLocationDemoActivity;
import com.fenvibex.efinder.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的在线设置
 */
@SuppressLint("NewApi")
public class RalteRio extends MyUtils implements ICallSOS {

    private RelativeLayout exitRl;
    private ImageView save;
    private ImageView img_shebeitouxiang;
    private ImageView img_bianji;
    private CheckBox cb_shezhizhendongkaiguan;//震动
    private TextView tx_baojingjuli;//报警距离
    private EditText shebeimingcheng;
    private RelativeLayout rl_shezhishengyinRl;
    private RelativeLayout rl_shezhibaojingjuliRl;
    private RelativeLayout rl_chakanweiziRl;
    private TextView img_shanchu;
    private PopupWindow popWindow;//头像
    private PopupWindow distancePopWindow;//距离
    /**
     * Request codes routed by the switch in onActivityResult: gallery pick, camera capture and
     * crop result.
     */
    public static final int CODE_GALLERY_REQUEST = 0xa0;
    public static final int CODE_CAMERA_REQUEST = 0xa1;
    public static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Media-store entry created before a camera capture; the camera writes the photo there and
     * onActivityResult passes this field, not the returned intent, to the crop.
     */
    private Uri photoUri;
    /**
     * Set anew by every cropRawPhoto call as the current time in milliseconds plus ".png".
     */
    private String photoSaveName;
    /**
     * Set by initData only when external storage is mounted; it ends in a slash so photoSaveName
     * can be appended directly.
     */
    private String photoSavePath;
    public String path = null;
    private CustomDialog customDialog_del;
    private CustomDialog customDialog_failure;
    private String bleAddress;
    private BlueDevice blueDevice;
    /**
     * 0 means off and the checkbox sets 1; a stored nonzero value is kept as loaded until the
     * checkbox is clicked.
     */
    private int vibration;
    private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
    /**
     * 0 gives normal disconnect handling in the receiver; deletion sets 1 so later disconnect
     * broadcasts only drop the address from gattMap.
     */
    private int disconnectMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wode_zaixian_shezhi);
        // init must run before getDataFromIntent, which writes into the views it finds. initData
        // must run before any crop, because it sets photoSavePath.
        init();
        initData();
        getDataFromIntent();
        bindingservice();
    }

    private void init() {
        tx_baojingjuli = (TextView) findViewById(R.id.baojingjuli);
        exitRl = (RelativeLayout) findViewById(R.id.exitRl);
        save = (ImageView) findViewById(R.id.save);
        img_shebeitouxiang = (ImageView) findViewById(R.id.shebeitouxiang);
        shebeimingcheng = (EditText) findViewById(R.id.shebeimingcheng);
        img_bianji = (ImageView) findViewById(R.id.bianji);
        rl_shezhishengyinRl = (RelativeLayout) findViewById(R.id.shezhishengyinRl);
        cb_shezhizhendongkaiguan = (CheckBox) findViewById(R.id.shezhizhendongkaiguan);
        rl_shezhibaojingjuliRl = (RelativeLayout) findViewById(R.id.shezhibaojingjuliRl);
        rl_chakanweiziRl = (RelativeLayout) findViewById(R.id.chakanweiziRl);
        img_shanchu = (TextView) findViewById(R.id.shanchu);

        exitRl.setOnClickListener(new fanhui());
        save.setOnClickListener(new save());
        img_shebeitouxiang.setOnClickListener(new shebeitouxiang());
        img_bianji.setOnClickListener(new bianji());
        rl_shezhishengyinRl.setOnClickListener(new shezhishengyinRl());
        cb_shezhizhendongkaiguan.setOnClickListener(new shezhizhendongkaiguan());
        rl_shezhibaojingjuliRl.setOnClickListener(new shezhibaojingjuliRl());
        rl_chakanweiziRl.setOnClickListener(new chakanweiziRl());
        img_shanchu.setOnClickListener(new delete());

    }

    /**
     * Needs an "address" extra and a stored record for it; loads the record and copies its image,
     * name, distance and vibration into the views and fields.
     */
    private void getDataFromIntent() {
        Intent intent=getIntent();
        bleAddress =intent.getExtras().getString("address");
        blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
        // The tag's stored image is kept by save() unless a new crop replaces it.
        path = blueDevice.getImage();
        // The stored image is shown only when the path is non-empty and the file still exists;
        // otherwise the default drawable is used.
        if (blueDevice.getImage() != null && !blueDevice.getImage().equals("")) {
            File file =new File(blueDevice.getImage());
            if(file.exists()){
                Uri imagepath = Uri.fromFile(new File(blueDevice.getImage()));
                img_shebeitouxiang.setImageURI(imagepath);
            }else{
                img_shebeitouxiang.setImageResource(R.drawable.touxiang);
            }
        } else {
            img_shebeitouxiang.setImageResource(R.drawable.touxiang);
        }
        // Drops the first three characters because save stores names as "AMI" plus the typed text,
        // so a stored "AMIKeys" shows as "Keys".
        shebeimingcheng.setText(blueDevice.getDeviceName().substring(3));
        // Stored distance "5" shows the near label and "10" the middle one; any other value shows
        // the far label.
        if (blueDevice.getDistance().equals("5")) {
            tx_baojingjuli.setText(getResources().getString(R.string.jinjuli));
        } else if (blueDevice.getDistance().equals("10")) {
            tx_baojingjuli.setText(getResources().getString(R.string.zhongjuli));
        } else {
            tx_baojingjuli.setText(getResources().getString(R.string.yuanjuli));
        }
        // Both branches copy the stored value; only the checkbox state differs.
        if (blueDevice.getVibration() != 0) {
            cb_shezhizhendongkaiguan.setChecked(true);
            vibration = blueDevice.getVibration();
        }else{
            cb_shezhizhendongkaiguan.setChecked(false);
            vibration = blueDevice.getVibration();
        }
    }

    /**
     * The popup is built and its buttons bound on first use only; later calls reuse it and only
     * reapply the display settings.
     */
    private void distancePopupWindow(View parent) {
        if (null == distancePopWindow) {
            View view = LayoutInflater.from(this).inflate(R.layout.distance, null);
            distancePopWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            initDistance(view);
        }

        distancePopWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        distancePopWindow.setFocusable(true);
        distancePopWindow.setOutsideTouchable(true);
        distancePopWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        distancePopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        distancePopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        setWindowAlph(this, 1f);
        distancePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlph(RalteRio.this, 1f);
            }
        });
    }

    /**
     * Each choice dismisses the popup and then relabels the distance through dingyi; save later
     * reads that label text back to pick the stored distance.
     */
    public void initDistance(View view) {
        TextView close = (TextView) view.findViewById(R.id.close);
        TextView perimeter = (TextView) view.findViewById(R.id.perimeter);
        TextView remote = (TextView) view.findViewById(R.id.remote);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distancePopWindow.dismiss();
                dingyi(1);
            }
        });
        perimeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distancePopWindow.dismiss();
                dingyi(2);
            }
        });
        remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distancePopWindow.dismiss();
                dingyi(3);
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlph(Context context, float alpha) {
        // The context is cast to Activity, so it must be one. An alpha of 0.4 dims the window
        // behind a popup and 1 restores it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Level 1, 2 or 3 picks the near, middle or far label, which save turns into "5", "10" or
     * "20". Any other level leaves the label unchanged.
     */
    private void dingyi(int distanceLevel) {
        if (distanceLevel == 1) {
            tx_baojingjuli.setText(getResources().getString(R.string.jinjuli));
        } else if (distanceLevel == 2) {
            tx_baojingjuli.setText(getResources().getString(R.string.zhongjuli));
        } else if (distanceLevel == 3) {
            tx_baojingjuli.setText(getResources().getString(R.string.yuanjuli));
        }

    }

    // 返回
    class fanhui implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    // 保存
    class save implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Accepts names of 1 to 8 characters; "Keys" (length 4) passes, while an empty name or
            // a 9-character one only shows a toast and the screen stays open.
            if(shebeimingcheng.getText().toString().length()<9&&shebeimingcheng.getText().toString().length()>0){
                // The command is "BB00" followed by MathUtils.encode of the prefixed name.
                // HexString2Bytes turns that hex text into the bytes written to the device at
                // bleAddress.
                String s="BB00"+ MathUtils.encode("AMI" + shebeimingcheng.getText().toString());
                byte[] value = MathUtils.HexString2Bytes(s);
                bleService.writeToDevice(bleAddress, value);
                // path is either the record's original image or the file from the last completed
                // crop.
                blueDevice.setImage(path);
                blueDevice.setDeviceName("AMI"+shebeimingcheng.getText().toString());
                blueDevice.setVibration(vibration);
                // The stored distance is taken from the label text: near gives "5", middle gives
                // "10", and anything else falls through to "20".
                if (tx_baojingjuli.getText().equals(getResources().getString(R.string.jinjuli))) {
                    blueDevice.setDistance("5");
                } else if (tx_baojingjuli.getText().equals(getResources().getString(R.string.zhongjuli))) {
                    blueDevice.setDistance("10");
                } else {
                    blueDevice.setDistance("20");
                }
                blueDevice.setMacAddress(bleAddress);
                blueDeviceService.updateBlueDeviceSetup(blueDevice);
                finish();
            }else {
                ToastUtils.showToast(RalteRio.this,getResources().getString(R.string.namelenght));
            }
        }

    }

    // 设备头像
    class shebeitouxiang implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showPopupWindow(img_shebeitouxiang);

        }

    }

    class bianji implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Shows the caret, asks for the soft keyboard, then moves the caret to the end. The
            // cast works because an EditText's text is Editable, which is Spannable.
            shebeimingcheng.setCursorVisible(true);// 再次点击显示光标

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(shebeimingcheng, InputMethodManager.SHOW_IMPLICIT);
            CharSequence text = shebeimingcheng.getText();
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

    }

    // 设置声音
    class shezhishengyinRl implements View.OnClickListener {
        /**
         * One Intent per listener, reused on every click; the same "address" key is written again
         * each time.
         */
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("address",bleAddress);
            intent.putExtras(bundle);
            intent.setClass(RalteRio.this, RalteRioShengYin.class);
            startActivity(intent);

        }
    }

    // 是否开启震动
    class shezhizhendongkaiguan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The checked state is read after the click has toggled it. The value is stored only
            // when save runs.
            if (cb_shezhizhendongkaiguan.isChecked()) {
                vibration = 1;
            } else {
                vibration = 0;
            }
        }

    }

    // 报警距离
    class shezhibaojingjuliRl implements View.OnClickListener {
        Intent intent = new Intent();

        @Override
        public void onClick(View v) {
            // img_shanchu serves only as the window token for showAtLocation; the popup is centred
            // on the screen.
            distancePopupWindow(img_shanchu);

        }

    }

    // 查看位置
    class chakanweiziRl implements View.OnClickListener {

        Intent intent = new Intent();
        /**
         * Evaluated once, when init creates this listener, so Play services availability is
         * checked at onCreate and not on each click.
         */
        int result = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getApplicationContext());

        @Override
        public void onClick(View v) {
            // Coordinates and address are passed empty, with mark "1".
            Bundle bundle = new Bundle();
            bundle.putString("longitude", "");
            bundle.putString("latitude", "");
            bundle.putString("addressMap", "");
            bundle.putString("mark", "1");
            intent.putExtras(bundle);
            // Opens MyLocationDemoActivity when Google Play services reports SUCCESS, and
            // LocationFilter otherwise.
            if (result == ConnectionResult.SUCCESS) {// 如果手机支持谷歌服务就使用谷歌地图
                intent.setClass(RalteRio.this,MyLocationDemoActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(RalteRio.this, LocationFilter.class);
                startActivity(intent);
            }
        }

    }

    private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // In every branch the device address is read from the "...GATT_CHANGED" extra key.
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // 连接成功时不做处理
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if(disconnectMode==0) {//正常断开
                    // Definition.flag is set again in onResume, so AddressState runs at most once
                    // per resume for ordinary disconnects.
                    if (Definition.flag) {
                        Definition.AddressState(RalteRio.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
                        Definition.flag = false;
                    }
                }else if(disconnectMode==1){//删除用户时，主动断开设备连接
                    Definition.gattMap.remove(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // The shared characteristic list is cleared before displayGattServices refills it
                // from the service's current GATT services.
                Definition definition = new Definition();
                definition.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
                Definition.mGattCharacteristics.clear();
                displayGattServices(bleService.getSupportedGattServices());
            } else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
                Definition.LookingPhone(RalteRio.this, intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
            }
        }
    };

    // 删除
    class delete implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Confirming the dialog disconnects the device if it is connected, takes it out of the
            // auto-reconnect list, deletes its record and closes the screen.
            NotDialog.Builder builder = new NotDialog.Builder(RalteRio.this);
            builder.setMessage(v.getResources().getString(R.string.dialogDelete));
            builder.setTitle(v.getResources().getString(R.string.dialogTitle));
            builder.setPositiveButton(v.getResources().getString(R.string.dialogDetermine), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a device present in gattMap gets the non-cancelable progress dialog,
                    // the 6-second failure timer and an explicit disconnect.
                    if (Definition.gattMap.keySet().contains(bleAddress)) {
                        customDialog_del = new CustomDialog(RalteRio.this, R.layout.dialog_del, R.style.DialogTheme);
                        customDialog_del.setCancelable(false);
                        customDialog_del.show();
                        handler.postDelayed(runnable, 6*1000);
                        bleService.disconnect(bleAddress);
                        Definition.gattMap.remove(bleAddress);
                    }
                    // Removing the address and then stopping and restarting auto-connect makes the
                    // reconnect loop run again without this device.
                    if(bleService.disConnDevices.contains(bleAddress)){
                        bleService.disConnDevices.remove(bleAddress);
                        bleService.stopAutConn();
                        bleService.startAutoConn();
                    }
                    // Set before the record is deleted, so disconnect broadcasts received after
                    // this take the removal branch.
                    disconnectMode=1;
                    blueDevice.setMacAddress(bleAddress);
                    blueDeviceService.deleteBlueDevice(blueDevice);
                    dialog.dismiss();
                    jump();
                }
            });
           builder.setNegativeButton(v.getResources().getString(R.string.dialogCancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

    }

    /**
     * Created on the activity's thread, so both runnables run there and may touch the dialogs.
     */
    private Handler handler = new Handler();
    /**
     * Runs 6 seconds after the delete began: it swaps the progress dialog for a failure dialog and
     * schedules runnable_ble to close that 1 second later, 7 seconds in all.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            customDialog_del.dismiss();
            customDialog_failure = new CustomDialog(RalteRio.this, R.layout.dialog_delfailure, R.style.DialogTheme);
            customDialog_failure.setCancelable(false);
            customDialog_failure.show();
            handler.postDelayed(runnable_ble, 1*1000);
        }
    };
    private Runnable runnable_ble = new Runnable() {
        @Override
        public void run() {
            customDialog_failure.dismiss();
        }
    };

    /**
     * Creates BlueDevice/cache on external storage when it is mounted and records its path for
     * crop output; otherwise only a toast is shown.
     */
    private void initData() {
        if (hasSdcard()) {// 判断SD卡是否可用
            // 得到保存头像文件和头像截图文件的路径
            File file = new File(Environment.getExternalStorageDirectory(), "BlueDevice/cache");
            if (!file.exists()) {
                file.mkdirs();// 创建文件夹
            }
            photoSavePath = Environment.getExternalStorageDirectory() + "/BlueDevice/cache/";
        } else {
            Toast.makeText(this, "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    public void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    // 拍照获取图片
    public void choseHeadImageFromCameraCapture() {
        // A new media-store entry titled with a timestamp such as yyyy_MM_dd_HH_mm_ss gives the
        // camera a Uri to write into through EXTRA_OUTPUT.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        String filename = timeStampFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        photoUri = this.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_CANCELED nothing is cropped or shown.
        if (resultCode == RESULT_CANCELED) { // 用户取消时不做处理
            return;
        } else {
            // Gallery and camera results both go to cropRawPhoto; the crop result comes back here
            // with CODE_RESULT_REQUEST.
            switch (requestCode) {
                case CODE_GALLERY_REQUEST: // 相册获取图片处理
                    cropRawPhoto(data.getData());
                    break;
                case CODE_CAMERA_REQUEST:// 拍照获取图片处理
                    cropRawPhoto(photoUri);
                    break;
                case CODE_RESULT_REQUEST:
                    if (data != null) {
                        setImageToHeadView(data);
                    }
                    // The crop wrote the file cropRawPhoto named; save() persists it. A cancelled
                    // crop keeps the tag's image.
                    path = photoSavePath + photoSaveName;
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*
     * 将裁剪得到的Bitmap显示到头像上
     */
    private void setImageToHeadView(Intent intent) {
        // Reads the bitmap returned under the "data" extra, which the crop returns because
        // cropRawPhoto asks for "return-data".
        Bitmap tempBitmap = (Bitmap) intent.getParcelableExtra("data");
        img_shebeitouxiang.setImageBitmap(tempBitmap);
    }

    /**
     * Requested crop output size in pixels.
     */
    private int output_X = 250;
    private int output_Y = 250;

    /**
     * Starts the "com.android.camera.action.CROP" activity with a 5:4 aspect ratio. It names a new
     * file in photoSavePath, such as "12345.png", and asks for both that file and the returned
     * bitmap. The name stays in photoSaveName so onActivityResult can build path from it.
     */
    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");// 设置Uri及类型
        intent.putExtra("crop", "true"); // 设置可以剪裁
        intent.putExtra("aspectX", 5); // 裁剪图片的宽高比例
        intent.putExtra("aspectY", 4);
        intent.putExtra("outputX", output_X); // 裁剪输出大小
        intent.putExtra("outputY", output_Y);
        // 将裁剪结果保存到缓存目录
        photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
        File file = new File(photoSavePath, photoSaveName);
        Uri outputUri = Uri.fromFile(file);// 转换为Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        Log.v("IAMGE", file.getPath());

        intent.putExtra("return-data", true);// 设置为返回数据
        startActivityForResult(intent, CODE_RESULT_REQUEST); // 启动裁剪界面
    }

    /**
     * 判断sdcard
     */

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available, so a read-only or missing card returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void showPopupWindow(View parent) {

        // Inflated and bound once; on later calls the stored popup is shown again.
        if (null == popWindow) {

            View view = LayoutInflater.from(this).inflate(R.layout.choose, null);
            popWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            initPop(view);
        }

        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Dims the activity behind the popup; the dismiss listener restores full opacity.
        setWindowAlph(this, 0.4f);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlph(RalteRio.this, 1f);
            }
        });
    }

    /**
     * Each option dismisses the popup before starting the camera or gallery, so the dismiss
     * listener restores the window alpha first.
     */
    public void initPop(View view) {
        TextView photograph = (TextView) view.findViewById(R.id.photograph);
        TextView albums = (TextView) view.findViewById(R.id.albums);
        LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                choseHeadImageFromCameraCapture();
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                choseHeadImageFromGallery();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * If the progress dialog is still showing, it is dismissed and both pending runnables are
     * removed so no failure dialog appears after finish.
     */
    private void jump() {
        if (customDialog_del != null && customDialog_del.isShowing()) {
            customDialog_del.dismiss();
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(runnable_ble);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the SOS callback target and resets the shared timer and state flags
        // before GATT broadcasts are received again.
        Definition.callSOS= this;
        Definition.Time = 0;
        Definition.flag=true;
        Definition.phoneState = 0;
        registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the shared phone state as paused and unregisters the receiver that onResume
        // registered, keeping each registration paired.
        Definition.phoneState = 1;
        unregisterReceiver(myBroadCastReceiver);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SOS registration, unbinds the connection bound by bindingservice in
        // onCreate, and clears the service reference.
        Definition.releaseSOS(this);
        unbindService(serConn);
        bleService=null;
    }

    /**
     * ICallSOS callback; hands this activity to Definition.callSOS.
     */
    @Override
    public void call() {
        Definition.callSOS(this);
    }
}
