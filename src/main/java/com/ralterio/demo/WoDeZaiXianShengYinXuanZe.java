/*
 * Lets the user pick one of eleven alert sounds for a device and previews each sound as its radio
 * button is checked. onCreate reads the device address, loads the stored BlueDevice, checks the
 * button for its stored voice and only then attaches the change listener. Each change loads the
 * matching raw resource into a SoundPool and plays it once the load completes, while mark tracks
 * the 1-based choice. Save writes mark - 1 back as the voice and returns to RalteRioShengYin with
 * the same address; back returns there without saving; both release the pool first.
 */
package com.ralterio.demo;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

public class WoDeZaiXianShengYinXuanZe extends MyUtils implements ICallSOS{
	private RelativeLayout exitRl;// 上一页面
	private ImageView save;// 保存
	private RadioGroup payment_detailst_rg;//              rg控件
	private SoundPool sp = null;
	private int currentStreamId;
	private Boolean isFinishedLoad = false;
	private Boolean isPausePlay = false;
	private BlueDevice blueDevice;
	private String bleAddress;
	private BlueDeviceService blueDeviceService = new BlueDeviceService(this);
	/**
	 * mark is the 1-based position of the chosen button in ids; the third button gives mark 3 and
	 * is stored as voice 2.
	 */
	private int mark = 1;
	private int soundId = 1;
	/**
	 * ids and raws run in parallel: position i is the button and the sound for voice i, so both
	 * need eleven entries in the same order as the voice names on the settings screen.
	 */
	private int[] ids = new int[] { R.id.one, R.id.two, R.id.three, R.id.four,
			R.id.five, R.id.six, R.id.seven, R.id.eigh, R.id.nine, R.id.ten,
			R.id.eleven };
	
	private int[] raws = new int[] { R.raw.alarm_bird, R.raw.alarm_car,
			R.raw.alarm_cat, R.raw.alarm_chatcall, R.raw.alarm_dog,
			R.raw.alarm_fire, R.raw.alarm_music, R.raw.alarm_radar,
			R.raw.alarm_trumpet, R.raw.alarm_whistle, R.raw.alarm };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_zaixian_shengyinxuanze);
		getDataFromIntent();
		blueDevice = blueDeviceService.selectBlueDevice(bleAddress);
		init();
		// The stored choice is checked before the listener is attached, so it plays no sound;
		// mark starts from it.
		shezhimorenxuanzhong();
		getPaymentFind();
	}
	//检索连接数据库中存储的数据查看之前手机选择闹钟数据
	private void shezhimorenxuanzhong() {
		// The stored voice indexes ids directly, so it must lie between 0 and 10.
		int id = ids[blueDevice.getVoice()];
		RadioButton rbTemp = (RadioButton) findViewById(id);
		rbTemp.setChecked(true);
		mark = blueDevice.getVoice() + 1;
	}
	
	
	private void init(){
		exitRl = (RelativeLayout) findViewById(R.id.exitRl);
		save = (ImageView) findViewById(R.id.save);
		payment_detailst_rg = (RadioGroup) findViewById(R.id.payment_detailst_rg);
		
		exitRl.setOnClickListener(new fanhui());
		save.setOnClickListener(new save());
		// Up to four streams at once on the music stream; the last argument is the sample-rate
		// quality, where 0 is the default.
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	private void getDataFromIntent()
	{
		Intent intent=getIntent();
		bleAddress = intent.getExtras().getString("address");
	}
	
	//RadioGroup状态获取
	private void getPaymentFind() {
		payment_detailst_rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						if (radioButtonId == R.id.one) {
							playSound(1);
							mark = 1;
						} else if (radioButtonId == R.id.two) {
							playSound(2);
							mark = 2;
						} else if (radioButtonId == R.id.three) {
							playSound(3);
							mark = 3;
						} else if (radioButtonId == R.id.four) {
							playSound(4);
							mark = 4;
						} else if (radioButtonId == R.id.five) {
							playSound(5);
							mark = 5;
						} else if (radioButtonId == R.id.six) {
							playSound(6);
							mark = 6;
						} else if (radioButtonId == R.id.seven) {
							playSound(7);
							mark = 7;
						} else if (radioButtonId == R.id.eigh) {
							playSound(8);
							mark = 8;
						} else if (radioButtonId == R.id.nine) {
							playSound(9);
							mark = 9;
						} else if (radioButtonId == R.id.ten) {
							playSound(10);
							mark = 10;
						} else if (radioButtonId == R.id.eleven) {
							playSound(11);
							mark = 11;
						}
					}
				});
	}
	
	private void playSound(final int num) {
		// Loading is asynchronous, so playback waits for this listener. A failed load (nonzero
		// status) loads the same resource again, and a successful one plays soundId, the id from
		// the latest load. Each call replaces the previous listener.
		sp.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status != 0) {
					soundId = sp.load(WoDeZaiXianShengYinXuanZe.this,
							raws[num - 1], 0);
				} else
					playSound(soundId, 0);

			}
		});
		soundId = sp.load(WoDeZaiXianShengYinXuanZe.this, raws[num - 1], 0);

	}

	/**
	 * Stops the previous preview before starting another, so selections do not overlap; loop 0
	 * plays once.
	 */
	public void playSound(int sound, int loop) {
		// 停止播放
		sp.stop(currentStreamId);
		if (!isPausePlay) {
			// 声音特征
			AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			// 当前音量
			float currentVolume = am
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// 最大音量
			float maxVolume = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 标准音量
			float volume = currentVolume / maxVolume;

			currentStreamId = sp.play(soundId, volume, // 左声道
					volume, // 右声道
					1, // 优先级
					loop, // 重复
					1.0f); // 播放速度
			String s = "playSound currentStreamId:" + currentStreamId;
		} else {
			isPausePlay = false;
			sp.resume(currentStreamId);
		}
	}
	//上一页面按钮跳转设备设置闹钟界面
	class fanhui implements OnClickListener{
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// The pool is released before leaving, and a new RalteRioShengYin is started with the
			// address so it reloads the stored settings.
			sp.unload(soundId);
			sp.release();
			Bundle bundle = new Bundle();
			bundle.putString("address",bleAddress);
			intent.putExtras(bundle);
			intent.setClass(WoDeZaiXianShengYinXuanZe.this,
					RalteRioShengYin.class);
			startActivity(intent);
			finish();
		}
	}
	//保存按钮保存选择存储数据库并跳转界面
	class save implements OnClickListener{
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			sp.unload(soundId);
			sp.release();
			// mark - 1 turns the 1-based button position back into the 0-based voice index that
			// RalteRioShengYin and shezhimorenxuanzhong read.
			blueDevice.setVoice(mark-1);					  //在线铃声闹钟
			blueDevice.setMacAddress(bleAddress);
			blueDeviceService.updateBlueDeviceMusic(blueDevice);
			Bundle bundle = new Bundle();
			bundle.putString("address",bleAddress);
			intent.putExtras(bundle);
			intent.setClass(WoDeZaiXianShengYinXuanZe.this,
					RalteRioShengYin.class);
			startActivity(intent);
			finish();
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike RalteRioShengYin, this screen registers no GATT receiver while it is in front.
		Definition.callSOS =this;
		Definition.phoneState=0;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Definition.phoneState=1;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Definition.releaseSOS(this);
		sp.unload(soundId);
		sp.release();
	}
	@Override
	public void call() {
		Definition.callSOS(this);
	}
	
}
