/*
 * Records microphone audio to AMR files under external storage and plays saved recordings back
 * with a seek bar and play, pause and stop buttons. A record press, or a recoder() call routed
 * through the handler as message 1, starts a MediaRecorder through initRecorder. A second press
 * stops it and loads the new file with getMusicTimer, which rebuilds the MediaPlayer and fills the
 * labels once async preparation ends. Playback buttons share current_path and current_position
 * with the seek bar and the list screen's result. A Timer posts message 0 every 200 ms so the main
 * thread refreshes the time label and bar. The BLE broadcast receiver is registered only between
 * onResume and onPause.
 */
package com.zensavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bluetooth.activity.MyUtils;
import com.bluetooth.tools.Definition;
import com.bluetooth.yoursettings.ICallSOS;
import com.fenvibex.efinder.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecoderActivity extends MyUtils implements android.view.View.OnClickListener, ICallSOS, IRecoder {

	private ImageView exitImage, menuImage, recoderImage;
	private Chronometer chronometer;
	private TextView recStartText, titleText, currentText, maxText;
	private SeekBar seekBar;
	private ImageView playImage, pauseImage, stopImage;

	private MediaRecorder recorder;
	private MediaPlayer player;
	/**
	 * File name only, such as "1700000000000.amr"; full paths are rebuilt by joining it with
	 * getRecPath().
	 */
	private String current_path;
	/**
	 * Playback offset in ms where Play resumes: 0 after stop, completion or a new file, the saved
	 * offset after pause or a seek.
	 */
	private int current_position;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * True while the user drags the seek bar, so timer ticks leave the bar alone until the drag
	 * ends.
	 */
	private boolean isChanged = false;
	/**
	 * Duration in ms of the loaded file, set when the player is prepared; the seek bar's 0–100
	 * progress is scaled against it.
	 */
	private int max_postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recoder);
		findViews();
		bindClicks();
		initData();
		bindingservice();
		// onDestroy clears Definition.iRecoder again.
		Definition.iRecoder = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list screen sets code 10 and a "title" extra only when a row is tapped; exiting it
		// gives no data, so both codes are checked before reading the extra.
		if (resultCode == 10 && requestCode == 1) {
			current_path = data.getStringExtra("title");
			getMusicTimer(current_path);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Position is reset to 0 here, so Play after returning starts from the beginning.
		if (player.isPlaying()) {
			player.pause();
			current_position = 0;
			setPlay(2);
		}
		// Recording is stopped on pause only while Definition.isPhoning is set; otherwise the
		// recorder keeps running in the background.
		if (recorder != null && Definition.isPhoning) {
			chronometer.stop();
			stopRec();
			recoderImage.setImageResource(R.drawable.recoder_normal);
			recStartText.setText(R.string.recoder_start);
			getMusicTimer(current_path);
			setPlay(1);
		}
		// Mirrors the 0 set and the receiver registered in onResume, so both calls must stay
		// paired.
		Definition.phoneState = 1;
		unregisterReceiver(myBroadCastReceiver);
	}

	/**
	 * 初始化view的布局
	 */
	private void findViews() {
		exitImage = (ImageView) findViewById(R.id.exit);
		menuImage = (ImageView) findViewById(R.id.rec_menu);
		chronometer = (Chronometer) findViewById(R.id.chronometer1);
		recoderImage = (ImageView) findViewById(R.id.recoder);
		recStartText = (TextView) findViewById(R.id.rec_start);
		titleText = (TextView) findViewById(R.id.rec_title);
		currentText = (TextView) findViewById(R.id.current_time);
		maxText = (TextView) findViewById(R.id.max_time);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playImage = (ImageView) findViewById(R.id.rec_play);
		pauseImage = (ImageView) findViewById(R.id.rec_pause);
		stopImage = (ImageView) findViewById(R.id.rec_stop);
	}

	/**
	 * 添加view的监听器
	 */
	private void bindClicks() {
		exitImage.setOnClickListener(this);
		menuImage.setOnClickListener(this);
		recoderImage.setOnClickListener(this);
		playImage.setOnClickListener(this);
		pauseImage.setOnClickListener(this);
		stopImage.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is a percentage of the duration. For example, 25 on an 80000 ms
				// recording seeks to 20000 ms, where Play after a pause goes on.
				current_position = (int) (seekBar.getProgress() / 100f * max_postion);
				// Seeking without starting leaves a paused player paused; clearing isChanged lets
				// timer ticks drive the bar again.
				player.seekTo(current_position);
				isChanged = false;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isChanged = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		player = new MediaPlayer();
		seekBar.setMax(100);
		seekBar.setIndeterminate(false);
		// With no recordings every playback view is hidden and disabled; otherwise the last entry
		// of the list is loaded.
		List<String> lt = Definition.getAllRec();
		if (lt == null || lt.size() == 0) {
			invisibityViews(false);
		} else {// 要播放的文件
			getMusicTimer(lt.get(lt.size() - 1));
		}
	}

	/**
	 * 布局显示
	 */
	private void invisibityViews(boolean flag) {
		// False hides the playback views and disables all buttons (state 3); true shows them in
		// the stopped state 2.
		if (!flag) {
			seekBar.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.INVISIBLE);
			currentText.setVisibility(View.INVISIBLE);
			maxText.setVisibility(View.INVISIBLE);
			setPlay(3);
		} else {
			seekBar.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.VISIBLE);
			currentText.setVisibility(View.VISIBLE);
			maxText.setVisibility(View.VISIBLE);
			setPlay(2);
		}
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存录音
	 */
	private String savePath() {
		// Each recording gets a new name from the current millisecond count, and current_path
		// keeps just that name for later reloading.
		File reFile = new File(Environment.getExternalStorageDirectory(), Definition.REC_PATH);
		if (!reFile.exists())
			reFile.mkdirs();
		Long time = System.currentTimeMillis();
		// 创建要保存录音的文件
		String path = reFile.getPath() + "/" + time + ".amr";
		current_path = time + ".amr";
		return path;
	}

	/**
	 * Returns true only when recording has actually started; on a missing card or a prepare/start
	 * failure the recorder is released and set to null, so callers still see the idle state.
	 */
	private boolean initRecorder() {
		boolean flag = true;
		// 开始创建录音对象 设置各种参数
		recorder = new MediaRecorder();
		// MediaRecorder needs source, format and encoder set in this order before the output file
		// and prepare().
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 检查SD卡
		if (hasSdcard()) {
			// 设置录音机保存的路径
			recorder.setOutputFile(savePath());
			try {
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				recorder.release();
				recorder = null;
				flag = false;
			}
		} else {
			recorder.release();
			recorder = null;
			flag = false;
			Toast.makeText(this, R.string.no_sd, Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	private void stopRec() {
		// A null recorder makes this a no-op, so it is safe to call when nothing is recording.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any sound came in: the file holds nothing to play.
				new File(getRecPath(), current_path).delete();
			}
			// Released and nulled whether or not stop() succeeded, so the next record press builds
			// a fresh recorder.
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		case R.id.rec_menu:// 去列表
			Intent intent = new Intent(RecoderActivity.this, RecoderListActivity.class);
			Bundle bundle = new Bundle();
			// Sends the loaded file name so the list can mark it; request code 1 is what
			// onActivityResult checks.
			bundle.putString("title", current_path);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.recoder:
			// Recording state is read only from whether recorder is null: null starts a recording,
			// non-null stops it.
			if (recorder == null) {
				if (initRecorder()) {
					// 开始计秒
					chronometer.setBase(SystemClock.elapsedRealtime());
					chronometer.start();
					recoderImage.setImageResource(R.drawable.recoder_ing);
					recStartText.setText(R.string.recodering);

					// Playback is paused and its views hidden, and the timer stopped, so no tick
					// touches the player while recording.
					current_position = 0;
					if (player.isPlaying()) {
						player.pause();
					}
					invisibityViews(false);
					stopTimer();
				}
			} else {
				chronometer.stop();
				stopRec();
				// 重置图标和文件
				recoderImage.setImageResource(R.drawable.recoder_normal);
				recStartText.setText(R.string.recoder_start);
				// current_path now names the file just written by savePath, so it is loaded;
				// setPlay(1) holds until onPrepared switches to the stopped state 2.
				getMusicTimer(current_path);
				setPlay(1);
			}
			break;
		case R.id.rec_stop:
			recStop();
			break;
		case R.id.rec_pause:
			recPause();
			break;
		case R.id.rec_play:
			recPlay(current_position);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new player for the file and prepares it asynchronously; the listeners update
	 * duration, labels and buttons later on the main thread. If setup throws, max_postion is 0 and
	 * the views keep their previous state.
	 */
	private void getMusicTimer(final String sourcePath) {
		try {
			// The former file's player is let go before the next one is built.
			player.release();
			player = new MediaPlayer();
			player.reset();
			player.setDataSource(getRecPath() + "/" + sourcePath);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			current_path = sourcePath;
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					max_postion = player.getDuration();
					current_position = 0;
					maxText.setText(getTimeFromMillins(max_postion));
					currentText.setText(getTimeFromMillins(current_position));
					seekBar.setProgress(0);
					titleText.setText(sourcePath);
					invisibityViews(true);
					setPlay(2);
				}
			});
			player.prepareAsync();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Position 0 makes the next Play start over, and the timer stops because the
					// bar is already full.
					current_position = 0;
					seekBar.setProgress(100);
					setPlay(2);
					stopTimer();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			max_postion = 0;
		}
	}

	private void initPalyer(final String sourcePath, final int position) {
		try {
			player.reset();
			player.setDataSource(getRecPath() + "/" + sourcePath);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepareAsync();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					recPlay(position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音乐
	 */
	private void recPlay(int position) {
		current_position = position;
		player.seekTo(position);
		player.start();
		invisibityViews(true);
		setPlay(0);
		stopTimer();
		startTimer();
	}

	/**
	 * 设置布局状态
	 * 
	 * @param flag
	 *            0代表正在播放音乐 1代表暂停播放音乐 2代表停止播放 3代表初始化尚未开始播放
	 */
	private void setPlay(int flag) {
		// Any value other than 0–3 leaves the buttons unchanged; half alpha always goes with a
		// disabled button.
		if (flag == 0) {
			setAlpha(R.id.rec_play, 0.5f);
			setAlpha(R.id.rec_pause, 1f);
			setAlpha(R.id.rec_stop, 1f);
			playImage.setEnabled(false);
			pauseImage.setEnabled(true);
			stopImage.setEnabled(true);
		} else if (flag == 1) {
			setAlpha(R.id.rec_play, 1f);
			setAlpha(R.id.rec_pause, 0.5f);
			setAlpha(R.id.rec_stop, 1f);
			playImage.setEnabled(true);
			pauseImage.setEnabled(false);
			stopImage.setEnabled(true);
		} else if (flag == 2) {
			setAlpha(R.id.rec_play, 1f);
			setAlpha(R.id.rec_pause, 0.5f);
			setAlpha(R.id.rec_stop, 0.5f);
			playImage.setEnabled(true);
			pauseImage.setEnabled(false);
			stopImage.setEnabled(false);
		} else if (flag == 3) {
			setAlpha(R.id.rec_play, 0.5f);
			setAlpha(R.id.rec_pause, 0.5f);
			setAlpha(R.id.rec_stop, 0.5f);
			playImage.setEnabled(false);
			pauseImage.setEnabled(false);
			stopImage.setEnabled(false);
		}
	}

	private void setAlpha(int id, float alpha) {
		// Only the three playback button ids are handled; any other id is ignored.
		switch (id) {
		case R.id.rec_play:
			playImage.setAlpha(alpha);
			break;
		case R.id.rec_pause:
			pauseImage.setAlpha(alpha);
			break;
		case R.id.rec_stop:
			stopImage.setAlpha(alpha);
			break;
		default:
			break;
		}
	}

	/**
	 * 暂停
	 */
	private void recPause() {
		// The offset is read before pausing, so Play continues from the same spot.
		current_position = player.getCurrentPosition();
		player.pause();
		setPlay(1);
		stopTimer();
	}

	/**
	 * 停止
	 */
	private void recStop() {
		current_position = 0;
		// Paused rather than stopped, so the player stays prepared and recPlay(0) can seek and
		// start without preparing again.
		player.pause();
		setPlay(2);
		stopTimer();
	}

	private String getRecPath() {
		File file = new File(Environment.getExternalStorageDirectory(), Definition.REC_PATH);
		return file.getPath();
	}

	/**
	 * 将毫秒数转换为分钟和秒钟
	 */
	private String getTimeFromMillins(int minllins) {
		// Worked example: 125000 ms gives sec 5 and min 2, shown as "02:05"; minutes are not
		// capped, so 6000000 ms shows "100:00".
		int sec = minllins / 1000 % 60;
		int min = minllins / 1000 / 60;
		String sec_String = sec + "";
		if (sec < 10)
			sec_String = "0" + sec;
		String min_String = min + "";
		if (min < 10)
			min_String = "0" + min;
		return min_String + ":" + sec_String;
	}

	/**
	 * Created on the main thread, so both messages run there: 0 is a timer tick, 1 a recording
	 * toggle from recoder().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {// 更新时间
				// Example: 20000 ms into an 80000 ms file sets the bar to 20000 * 100 / 80000 =
				// 25.
				int current = player.getCurrentPosition();
				currentText.setText(getTimeFromMillins(current));
				if (!isChanged) {
					// Once the player is no longer running, the bar is filled and the ticks stop.
					if (!player.isPlaying()) {
						seekBar.setProgress(100);
						stopTimer();
					} else
						seekBar.setProgress((current * 100) / max_postion);
				}
			} else if (msg.what == 1) {
				// Same toggle as the record button in onClick, so a toggle from outside runs here
				// on the main thread.
				if (recorder == null) {
					if (initRecorder()) {
						// 开始计秒
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						recoderImage.setImageResource(R.drawable.recoder_ing);
						recStartText.setText(R.string.recodering);

						if (player.isPlaying()) {
							player.pause();
						}
						current_position = 0;
						stopTimer();
						invisibityViews(false);
					}
				} else {
					chronometer.stop();
					stopRec();
					// 重置图标和文件
					recoderImage.setImageResource(R.drawable.recoder_normal);
					recStartText.setText(R.string.recoder_start);
					getMusicTimer(current_path);
					setPlay(1);
				}
			}
		}
	};

	/**
	 * Runs on the Timer's own thread, so it only posts a message instead of touching views or the
	 * player.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new MyTimerTask();
		}
		try {
			// First tick after 100 ms, then one every 200 ms; each tick refreshes the time label
			// and seek bar.
			timer.schedule(timerTask, 100, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and reports the key as handled; other keys go to the default
		// handling.
		boolean isKey = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			isKey = true;
			break;
		default:
			isKey = super.onKeyDown(keyCode, event);
			break;
		}
		return isKey;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen for the SOS callback and the BLE receiver while it is in the
		// foreground.
		Definition.callSOS = this;
		Definition.phoneState = 0;
		registerReceiver(myBroadCastReceiver, Definition.makeGattUpdateIntentFilter());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing Definition.iRecoder first stops new toggles from being posted; recording is
		// then stopped before the player is released.
		Definition.releaseSOS(this);
		unbindService(serConn);
		bleService = null;
		Definition.iRecoder = null;
		if (recorder != null) {
			chronometer.stop();
			stopRec();
		}
		// The player goes with the screen, and no tick comes after it.
		stopTimer();
		// Pending ticks are dropped before the release, so none can read a released player.
		handler.removeCallbacksAndMessages(null);
		player.release();
	}

	@Override
	public void call() {
		Definition.callSOS(this);
	}

	/**
	 * 作用：接收广播 参数：Intent
	 */
	private BroadcastReceiver myBroadCastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {

				if (Definition.flag) {
					Definition.AddressState(RecoderActivity.this,
							intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
					Definition.flag = false;
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

				Definition def = new Definition();
				def.ConnectionStatus(intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));

				Definition.mGattCharacteristics.clear();
				displayGattServices(bleService.getSupportedGattServices());

			} else if ("com.example.bluetooth.le.ACTION_GATT_CHANGED".equals(action)) {
				Definition.LookingPhone(RecoderActivity.this,
						intent.getStringExtra("com.example.bluetooth.le.GATT_CHANGED"));
			}
		}
	};

	@Override
	public void recoder() {
		// Posts rather than toggling directly, so the work runs on the main thread whatever thread
		// calls this.
		handler.sendEmptyMessage(1);
	}
}
