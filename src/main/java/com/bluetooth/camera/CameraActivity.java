/*
 * Shows a camera preview and takes a photo when the shutter image is tapped or when BleService
 * reports a tag press as ACTION_GATT_CHANGED. onResume opens the camera, claims callSOS and sets
 * phoneState to 0 so that presses arrive here as shutter events. onPause releases the camera and
 * sets phoneState back to 1. Photos are written as JPEG bytes under eFinder/photo on external
 * storage, named by the current time in milliseconds.
 */
package com.bluetooth.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.bluetooth.activity.MainActivity;
import com.bluetooth.activity.MyUtils;
import com.bluetooth.activity.ToastUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Remote camera: the shutter button or a press on a tag takes a photo into eFinder/photo.
 */
public class CameraActivity extends MyUtils implements ICallSOS {

	private SurfaceView surfaceView;
	private ImageView exitImage, takePhoto;
	/**
	 * Open only between onResume and onPause, null otherwise.
	 */
	private Camera camera;
	// A picture is being taken; the camera takes no second one until it is saved.
	private boolean taking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_home);
		findViews();
		// The services-discovered branch of the receiver needs bleService, which is set once this
		// binding connects.
		bindingservice();
	}

	private void findViews() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		exitImage = (ImageView) findViewById(R.id.exit);
		takePhoto = (ImageView) findViewById(R.id.takephoto);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		exitImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	/**
	 * Takes a photo and saves it as eFinder/photo/<time>.jpg on the SD card.
	 */
	private void takePicture() {
		if (taking) {
			return;
		}
		taking = true;
		// The shutter and raw callbacks are null; only the JPEG callback is used.
		camera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				if (MainActivity.hasSdcard()) {
					File dir = new File(Environment.getExternalStorageDirectory(), "eFinder/photo");
					dir.mkdirs();
					// Example: a photo taken at 1500000000000 ms is saved as 1500000000000.jpg.
					File photo = new File(dir, System.currentTimeMillis() + ".jpg");
					try {
						FileOutputStream out = new FileOutputStream(photo);
						out.write(data);
						out.close();
						// The toast shows the full path of the saved file.
						ToastUtils.showToast(CameraActivity.this, photo.getPath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(CameraActivity.this, getResources().getString(R.string.sd));
				}
				// The preview stops after a picture; restarting it and clearing taking lets the
				// next shot go ahead.
				camera.startPreview();
				taking = false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Definition.callSOS = this;
		// The preview starts in surfaceCreated, which follows onResume.
		camera = Camera.open();
		// Tells BleService to send tag presses here as shutter events instead of raising the
		// find-phone alert.
		Definition.phoneState = 0;
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here frees it for other apps; onResume opens it again.
		camera.stopPreview();
		camera.release();
		camera = null;
		taking = false;
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		// Must be the same serConn that bindingservice passed to bindService.
		unbindService(serConn);
		bleService = null;
	}

	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				// Only a disconnect that arrives while flag is set raises the alert; clearing flag
				// keeps later disconnects quiet until it is set again.
				if (Definition.flag) {
					Definition.AddressState(CameraActivity.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Definition def = new Definition();
				def.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
				// Rebuilt from scratch, one list per service of the tag just discovered.
				Definition.mGattCharacteristics.clear();
				// Needs the service bound by now; getSupportedGattServices reads servicesGatt, the
				// tag discovered last.
				displayGattServices(bleService.getSupportedGattServices());
			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				// A press on the tag is the remote shutter.
				takePicture();
			}
		}
	};

	@Override
	public void call() {
		// Reached through Definition.callSOS on a long press when no recorder is set.
		Definition.callSOS(this);
	}
}
