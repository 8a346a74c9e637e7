/*
 * Static hub for a Bluetooth tag app. It holds shared state such as open GATT links, the phone's
 * last position, the alarm sound pool and the press timers. It also reacts when a tag drops its
 * link or asks to find the phone. On link loss, HomeAddressState and AddressState mark the stored
 * device disconnected at the phone's last position. They then check whether the phone is near a
 * stored quiet place and consult the single sleep period before alerting. Find-phone presses pass
 * a double-press timer before alerting. Each alert method first calls voiceControl to remember the
 * music volume. A delayed runnable stops sound and vibration and restores that volume after the
 * device's sound time.
 */
package com.bluetooth.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bluetooth.activity.ToastUtils;
import com.bluetooth.ble.service.BleService;
import com.bluetooth.db.dbservice.BlueDeviceService;
import com.bluetooth.db.dbservice.DistanceService;
import com.bluetooth.db.dbservice.DisturbService;
import com.bluetooth.db.dbservice.DormancyService;
import com.bluetooth.db.entity.AppUser;
import com.bluetooth.db.entity.BlueDevice;
import com.bluetooth.db.entity.Distance;
import com.bluetooth.db.entity.Disturb;
import com.bluetooth.db.entity.Dormancy;
import com.bluetooth.yoursettings.ICallSOS;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.zensavan.IRecoder;
import com.torverex.demo.Yonghu;
import com.fenvibex.efinder.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Definition {

	public static ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList();
	
	/**
	 * Open GATT links keyed by MAC address; both link-loss handlers remove the device's entry once
	 * they have handled it.
	 */
	public static  Map<String,BluetoothGatt> gattMap = new HashMap<String,BluetoothGatt>();
	
	/**
	 * Server base URL, read from the efinder.server system property when that is set, otherwise
	 * the built-in default.
	 */
	public static String ip=System.getProperty("efinder.server", "http://192.168.0.111:8080/device");

	/**
	 * Relative to external storage; getAllRec lists the .amr recordings in this folder.
	 */
	public static String REC_PATH = "eFinder/rec";
	
	public static String userTargetId=null;

	public static String welcomeImg=null;
	
	public static String mainImg =null;
	
	public static AppUser user = null;
	
	/**
	 * 查找手机铃声播放 状态值
	 */
	public static int phoneState = 0;
	
	/**
	 * SoundPool对象
	 */
	public static SoundPool sp = null;
	
	private static Boolean isFinishedLoad = false;
	
	/**
	 * 是否暂停
	 */
	private static Boolean isPausePlay = false;
	
	/**
	 * Device record from the most recent lookup. Both stop runnables and the dialog buttons read
	 * its vibration flag, so a later lookup replaces the record a pending stop checks.
	 */
	private static BlueDevice DfblueDevice;
	
	private static BlueDeviceService DfblueDeviceService = new BlueDeviceService(null);

	/**
	 * Created without an explicit Looper, so it posts to the looper of the thread that first loads
	 * this class; all timed alarm stops run through it.
	 */
	private static Handler DfHandler = new Handler(); 
	
	/**
	 * Stream returned by the last SoundPool.play, used to stop it before the next play or to
	 * resume it.
	 */
	public static int currentStreamId;
	
	
   /**
    * Set only when an alert vibrates; the stop paths cancel it only when the current device's
    * vibration flag is 1.
    */
   private static Vibrator vibrator=null; 
   
	public static Activity activity=null; 	  
	
	private static HashMap<Integer,Integer> hm;
	/**
	 * Shared by both double-press detectors: time of the press waiting for a partner, or 0 when
	 * none is waiting.
	 */
	public static Long timeOne = 0L ;
	public static Long timeTwo = 0L ;
	/**
	 * Raised by LookingPhoneState and reset to 0 only by its dialog button; both press detectors
	 * alert only while it is 0, so presses are ignored while that dialog is unanswered.
	 */
	public static int Time = 0;
	/**
	 * Time of the last alert from ServiceLookingPhone; a new one needs more than 1500 ms since
	 * then.
	 */
	public static Long systime =  0L ;
	/**
	 * Same cooldown as systime, kept separately for LookingPhone.
	 */
	public static  Long systimeDialog =  0L ;
	
	/**
	 * Phone position as decimal strings, parsed with Double.parseDouble; copied into the device
	 * record when its link drops.
	 */
	public static String bdLongitude = null;
	
	public static String bdlatitude = null;

	public static String addressMap = null;
	
	public static Dormancy dormancy;
	
	/**
	 * Distance in metres from the phone to each quiet place, in the order allDisturb returns them.
	 */
	public static double[] juli;
	
	/**
	 * Distances under the configured threshold, filled from index 0; slots left unused stay 0.
	 */
	public static double[] juliDisturb;
	
	/**
	 * Largest close distance; 0 means no quiet place is close or none could be checked, which lets
	 * the alarm run.
	 */
	public static double tempDisturb = 0;
	
	/**
	 * Set true when a link-loss dialog is confirmed.
	 */
	public static boolean flag = true;
	
	public static String phoneNumber;
	
	/**
	 * Tab label strings, matched by index with imageids.
	 */
	public static int[] name = 
		{R.string.shouye, R.string.gongnengcaidan, R.string.shezhi,R.string.dorlator};
	
	public static int[] imageids = 
		{R.drawable.shouye, R.drawable.gongnengcaidan, R.drawable.shezhi,
		R.drawable.bangzhua };
	
	private static AudioManager mAudioManager;
	
	/**
	 * Music volume read by voiceControl before an alert; every stop path writes it back.
	 */
	private static int current = 0;
	
	public static DormancyService dormancyService = new DormancyService(null);
	
	private static DisturbService disturbService = new DisturbService(null);
	
	private static DistanceService distanceService = new DistanceService(null);
	
	private static BleService bleService =new BleService();
	 
	 /**
	  * Alarm tones, 11 entries; playSound takes a 1-based index, so a stored voice of 0 to 10 maps
	  * to one entry.
	  */
	 private static int [] raws = {R.raw.alarm_bird,R.raw.alarm_car,R.raw.alarm_cat,R.raw.alarm_chatcall,
		 R.raw.alarm_dog,R.raw.alarm_fire,R.raw.alarm_music,R.raw.alarm_radar,R.raw.alarm_trumpet,R.raw.alarm_whistle,R.raw.alarm};
	 
	 /**
	  * Sample id returned by the last load; play and unload use it.
	  */
	 private static int soundId = 1; 
	
	public static boolean isMain = false;
	
	/**
	 * 保存过滤广播的方法。
	 * @return
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// A receiver registered with this filter gets exactly these seven actions; a broadcast
		// action string must match one of them character for character.
		final IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");//Notify和read才会接收到这个Action和相应的数据
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");//连接
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");//断开连接
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_RSSI");
		
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CHANGED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CHANGED_LONG");
		return intentFilter;
	}

	/**
	 * Instance method, unlike the rest of the class; sets the stored device to connected (1). An
	 * unknown MAC changes nothing.
	 */
	public void ConnectionStatus(String mac){
		DfblueDevice = DfblueDeviceService.selectBlueDevice(mac);
		if(DfblueDevice!=null){
			
			DfblueDevice.setConnect(1);
			DfblueDevice.setMacAddress(mac);
			
			DfblueDeviceService.updateBlueDeviceConnect(DfblueDevice);
		}
	}
	
	
	//状态的方法(报警的是否声音，和防丢器的响铃时间)
	public static void HomeAddressState(final Context context,String gattMacAddress){
		
		// Runs before any alarm so current holds the user's volume to restore; a muted stream is
		// raised to 12.
		voiceControl(context);
		// An unknown MAC skips everything below, including removal from gattMap.
		DfblueDevice = DfblueDeviceService.selectBlueDevice(gattMacAddress);
		if(DfblueDevice!=null){
			
			// Connect 0 plus the last known position (possibly null) record where the tag was
			// lost.
			DfblueDevice.setConnect(0);
			DfblueDevice.setLongitude(bdLongitude);
			DfblueDevice.setLatitude(bdlatitude);
			DfblueDevice.setAddressMap(addressMap);
			DfblueDevice.setMacAddress(gattMacAddress);
			DfblueDeviceService.updateBlueDeviceAddressState(DfblueDevice);
			List<Disturb> listDisturb = disturbService.allDisturb();
			
			double toDistance = 0d;

			double distance = 0d;
			// Reset on every call so the result of an earlier disconnect cannot silence this one.
			tempDisturb = 0;
			if(listDisturb.size()>0)	
			  // Without a fix of the phone's own position no quiet place can be checked.
			  if(checkNetworkState(context) && bdlatitude != null && bdLongitude != null){
				juli = new double[listDisturb.size()];
				
				for(int i=0;i<listDisturb.size();i++){
					// With Play services available the distance comes from getDistance; otherwise
					// it comes from the fallback formula. Both return metres.
					int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					double pdbLatitude = Double.parseDouble(listDisturb.get(i).getLatitude());// 干扰地址纬度。
					double pdbLongitude = Double.parseDouble(listDisturb.get(i).getLongitude())  ;// 干扰地址经度

					if(resultCode == ConnectionResult.SUCCESS){
						LatLng pbdStart = new LatLng(pdbLatitude, pdbLongitude);
						LatLng bdLatLngEnd = new LatLng(Double.parseDouble(bdlatitude),  Double.parseDouble(bdLongitude));
				
						distance = getDistance(pbdStart, bdLatLngEnd);
					}else{
						
						distance = getDistanceFromXtoY(pdbLatitude, pdbLongitude, Double.parseDouble(bdlatitude), Double.parseDouble(bdLongitude));
					}
					juli[i]=distance;
				}
				
				List<Distance> listDistance = distanceService.allDistance();
				// Only the first Distance row's threshold is used, compared in metres.
				toDistance = listDistance. get(0).getToDistance();
				// Example: distances 120, 800 and 40 with threshold 500 give juliDisturb {120, 40,
				// 0}. The loop below then sets tempDisturb to 120, so no alarm sounds.
				juliDisturb=new double[3];
				int position=0;
				for(int i=0;i<juli.length;i++){
					if(toDistance>juli[i]){
						juliDisturb[position]=juli[i];
						position++;
					}
				}
			
				
				tempDisturb = juliDisturb[0];
				
				for(int i =1;i<juliDisturb.length;i++){
					if(tempDisturb<juliDisturb[i]){
						tempDisturb = juliDisturb[i];
					}
				}
			}
			
			// tempDisturb is 0 when no disturb point lies closer than the configured threshold
			// (or none can be checked), and only then does the alarm path run.
			if(tempDisturb==0){
			
				Date date = new Date(System.currentTimeMillis());
				
				// Date.getDay() returns 0 for Sunday through 6 for Saturday. The stored week list
				// numbers Sunday 7 (taken mod 7) and leaves empty slots for days not chosen.
				int day = date.getDay();
				
				// The sleep period is consulted only when exactly one row exists; with zero or
				// several rows the alarm runs unconditionally.
				List<Dormancy> listDormancy = dormancyService.allDormancy();
						
				int count = listDormancy.size();
				
				if(count == 1){
					if(listDormancy.get(0).getIsDormancy()==1){
						String[] dataDay = listDormancy.get(0).getWeek().split(",");
						
						// The period silences the alarm on the chosen days only.
						boolean chosen = false;
						for(int i=0; i<dataDay.length; i++){
							chosen = chosen || !dataDay[i].isEmpty() && Integer.parseInt(dataDay[i])%7==day;
						}
								
								// Calendar.getInstance starts at now, and only hour and minute are
								// replaced, so both bounds fall on today's date. Example: window
								// 13:00 to 14:00 at 13:30 on a chosen day makes the test below
								// false, and the alert is silenced.
								String[] dataStart = listDormancy.get(0).getStartTime().split(":");
								int startHours=Integer.parseInt(dataStart[0]);
								int startMinutes=Integer.parseInt(dataStart[1]);
								Calendar startCal = Calendar.getInstance();
								startCal.set(Calendar.HOUR_OF_DAY, startHours);
								startCal.set(Calendar.MINUTE, startMinutes);
								
								String[] dataEnd = listDormancy.get(0).getEndTime().split(":");
								int endHours=Integer.parseInt(dataEnd[0]);
								int endMinutes=Integer.parseInt(dataEnd[1]);
								Calendar endCal = Calendar.getInstance();
								endCal.set(Calendar.HOUR_OF_DAY, endHours);
								endCal.set(Calendar.MINUTE, endMinutes);
								
								Log.v("", startCal.getTimeInMillis() +"="+date.getTime() +"===" +endCal.getTimeInMillis());
								// Alerts when today is not a chosen day or now lies outside the
								// window.
								if(!chosen || (startCal.getTimeInMillis() > date.getTime()) || endCal.getTimeInMillis() < date.getTime()){
									// The notification shows the stored name without its first
									// three characters. It is posted even when warning is off.
									CreateInform(context, DfblueDevice.getDeviceName().substring(3));
									
									// Warning 1 enables vibration and sound; otherwise only the
									// notification is given.
									if(DfblueDevice.getWarning()==1){
										
										if(DfblueDevice.getVibration()==1){
											vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
											long[] pattern = {100,400,100,400}; 
											// Repeat index -1 plays the pattern once: wait 100 ms,
											// buzz 400, wait 100, buzz 400.
											vibrator.vibrate(pattern,-1);
										}
										// Adds 1 because playSound reads raws[num-1].
										playSound(DfblueDevice.getVoice()+1, context);
										// soundTime is in seconds; disRunnable stops sound and
										// vibration and restores the volume after it.
										DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
									}
								}
					}else{
						
						Log.v("==", "休眠状态   为关闭");
						
						// Sleep switched off: same alert as outside the window.
						CreateInform(context, DfblueDevice.getDeviceName().substring(3));
						
						if(DfblueDevice.getWarning()==1){
							
							if(DfblueDevice.getVibration()==1){
								vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
								long[] pattern = {100,400,100,400}; 
								vibrator.vibrate(pattern,-1);
							}
							playSound(DfblueDevice.getVoice()+1, context);
							DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
						}
					}
				}else{

					// No sleep row or several rows: alert at once.
					CreateInform(context, DfblueDevice.getDeviceName().substring(3));
				
					if(DfblueDevice.getWarning()==1){
						
						if(DfblueDevice.getVibration()==1){
							vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							long[] pattern = {100,400,100,400}; 
							vibrator.vibrate(pattern,-1);
						}
						playSound(DfblueDevice.getVoice()+1, context);
						DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
					}
				}
			}
			// Removed only for known devices, after the alert is set up.
			gattMap.remove(gattMacAddress);
		}
	}
	
	//状态的方法(距离是否声音，和防丢器的响铃时间)
	public static void AddressState(Context context,String gattMacAddress){
		// Same flow as HomeAddressState, but it posts no notification. The alert shows a dialog,
		// and vibration repeats until it is stopped.
		voiceControl(context);
		DfblueDevice = DfblueDeviceService.selectBlueDevice(gattMacAddress);
		if(DfblueDevice!=null){
			
			DfblueDevice.setConnect(0);
			DfblueDevice.setLongitude(bdLongitude);
			DfblueDevice.setLatitude(bdlatitude);
			DfblueDevice.setAddressMap(addressMap);
			DfblueDevice.setMacAddress(gattMacAddress);
			
			DfblueDeviceService.updateBlueDeviceAddressState(DfblueDevice);
			List<Disturb> listDisturb = disturbService.allDisturb();
			
			double toDistance = 0d;

			double distance = 0d;
			tempDisturb = 0;
			if(listDisturb.size()>0)	
			  // Without a fix of the phone's own position no quiet place can be checked.
			  if(checkNetworkState(context) && bdlatitude != null && bdLongitude != null){
				juli = new double[listDisturb.size()];	
				
				for(int i=0;i<listDisturb.size();i++){
					
					double pdbLatitude = Double.parseDouble(listDisturb.get(i).getLatitude());// 干扰地址纬度。
					double pdbLongitude = Double.parseDouble(listDisturb.get(i).getLongitude())  ;// 干扰地址经度
					int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
					if(resultCode == ConnectionResult.SUCCESS){
						LatLng pbdStart = new LatLng(pdbLatitude, pdbLongitude);
						LatLng bdLatLngEnd = new LatLng(Double.parseDouble(bdlatitude),  Double.parseDouble(bdLongitude));
					
						distance = getDistance(pbdStart, bdLatLngEnd);
					}else{
						distance = getDistanceFromXtoY(pdbLatitude, pdbLongitude, Double.parseDouble(bdlatitude), Double.parseDouble(bdLongitude));
					}
					juli[i]=distance;
				}
				
				List<Distance> listDistance = distanceService.allDistance();
				toDistance = listDistance. get(0).getToDistance();
				juliDisturb=new double[3];
				int position=0;
				for(int i=0;i<juli.length;i++){
					if(toDistance>juli[i]){
						juliDisturb[position]=juli[i];
						position++;
					}
				}
				
				tempDisturb = juliDisturb[0];
				
				for(int i =1;i<juliDisturb.length;i++){
					if(tempDisturb<juliDisturb[i]){
						tempDisturb = juliDisturb[i];
					}
				}
			}
			if(tempDisturb==0){
				
				Date date = new Date(System.currentTimeMillis());
				
				int day = date.getDay();
				
				List<Dormancy> listDormancy = dormancyService.allDormancy();
						
				int count = listDormancy.size();
				
				
				if(count == 1){
					if(listDormancy.get(0).getIsDormancy()==1){
						String[] dataDay = listDormancy.get(0).getWeek().split(",");
						
						// The period silences the alarm on the chosen days only.
						boolean chosen = false;
						for(int i=0; i<dataDay.length; i++){
							chosen = chosen || !dataDay[i].isEmpty() && Integer.parseInt(dataDay[i])%7==day;
						}
								
								String[] dataStart = listDormancy.get(0).getStartTime().split(":");
								int startHours=Integer.parseInt(dataStart[0]);
								int startMinutes=Integer.parseInt(dataStart[1]);
								Calendar startCal = Calendar.getInstance();
								startCal.set(Calendar.HOUR_OF_DAY, startHours);
								startCal.set(Calendar.MINUTE, startMinutes);
								
								String[] dataEnd = listDormancy.get(0).getEndTime().split(":");
								int endHours=Integer.parseInt(dataEnd[0]);
								int endMinutes=Integer.parseInt(dataEnd[1]);
								Calendar endCal = Calendar.getInstance();
								endCal.set(Calendar.HOUR_OF_DAY, endHours);
								endCal.set(Calendar.MINUTE, endMinutes);
								
								Log.v("", startCal.getTimeInMillis() +"="+date.getTime() +"===" +endCal.getTimeInMillis());
								if(!chosen || (startCal.getTimeInMillis() > date.getTime()) || endCal.getTimeInMillis() < date.getTime()){
									
									if(DfblueDevice.getWarning()==1){
										if(DfblueDevice.getVibration()==1){
											vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
											long[] pattern = {100,400,100,400}; 
											// Repeat index 2 loops the last two entries (wait 100,
											// buzz 400) until cancel, so a stop path is needed to
											// end it.
											vibrator.vibrate(pattern,2);
										}
										playSound(DfblueDevice.getVoice()+1, context);
										DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
										// The button cancels the pending timed stop, stops sound
										// and vibration at once and restores the saved volume.
										final NotDialog.Builder builder = new NotDialog.Builder(context);
										builder.setMessage(DfblueDevice.getDeviceName().substring(3)+":"+ context.getResources().getString(R.string.missingDevice));
										builder.setTitle(context.getResources().getString(R.string.dialogTitle));
										builder.setPositiveButton(context.getResources().getString(R.string.dialogDetermine),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Removing disRunnable keeps the timed stop from
														// running after the user has already stopped the
														// alarm.
														Definition.DfHandler.removeCallbacks(disRunnable);
														flag = true;
														if(DfblueDevice.getVibration() == 1){
															vibrator.cancel();
														}
														// sp is null here if the timed stop already ran.
														if(sp != null){
															sp.unload(soundId);
															sp.release();
															sp = null;
														}
														mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
														dialog.dismiss();
													} 
												});
										
										builder.disable();	
									}
								}
					}else{
						Log.v("==", "休眠状态   为关闭");
						if(DfblueDevice.getWarning()==1){
							if(DfblueDevice.getVibration()==1){
								
								vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
								long[] pattern = {100,400,100,400}; 
								vibrator.vibrate(pattern,2);
							}
							playSound(DfblueDevice.getVoice()+1, context);
							DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
							final NotDialog.Builder builder = new NotDialog.Builder(context);
							builder.setMessage(DfblueDevice.getDeviceName().substring(3)+":"+ context.getResources().getString(R.string.missingDevice));
							builder.setTitle(context.getResources().getString(R.string.dialogTitle));
							builder.setPositiveButton(context.getResources().getString(R.string.dialogDetermine),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Definition.DfHandler.removeCallbacks(disRunnable);
											flag = true;
											if(DfblueDevice.getVibration() == 1){
												vibrator.cancel();
											}
											if(sp != null){
												sp.unload(soundId);
												sp.release();
												sp = null;
											}
											mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
											dialog.dismiss();
										} 
									});
							
							builder.disable();	
						}
					}
				}else{

					
					// No sleep row or several rows: the dialog alarm runs at once.
					if(DfblueDevice.getWarning()==1){
						
						if(DfblueDevice.getVibration()==1){
							vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
							long[] pattern = {100,400,100,400}; 
							vibrator.vibrate(pattern,2);
						}
						playSound(DfblueDevice.getVoice()+1, context);
						DfHandler.postDelayed(disRunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
						final NotDialog.Builder builder = new NotDialog.Builder(context);
						builder.setMessage(DfblueDevice.getDeviceName().substring(3)+":"+ context.getResources().getString(R.string.missingDevice));
						builder.setTitle(context.getResources().getString(R.string.dialogTitle));
						builder.setPositiveButton(context.getResources().getString(R.string.dialogDetermine),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Definition.DfHandler.removeCallbacks(disRunnable);
										flag = true;
										if(DfblueDevice.getVibration() == 1){
											vibrator.cancel();
										}
										if(sp != null){
											sp.unload(soundId);
											sp.release();
											sp = null;
										}
										mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
										dialog.dismiss();
									} 
								});
						
						builder.disable();	
					}
				}
			}
			gattMap.remove(gattMacAddress);
		}
	}

	/**
	 * Two presses 1 to 1500 ms apart count as a find-phone request. Example: presses at t and
	 * t+900 alert if Time is 0 and more than 1500 ms have passed since systime. timeOne then ends
	 * as the second press's time, so a third press within 1500 ms pairs again, and the cooldown
	 * decides. A gap over 1500 ms makes the later press the new first.
	 */
	public static void ServiceLookingPhone(Context context,String gattMacAddress){
		Date dt = new Date();
		if (timeOne > 0) {
			timeTwo = dt.getTime();
			// Excludes presses in the same millisecond and gaps above 1500 ms.
			if (timeTwo - timeOne > 0 && timeTwo - timeOne <= 1500){
				
				if(Time == 0 && System.currentTimeMillis() - systime > 1500){
					ServiceLookingPhoneState(context,gattMacAddress);
					systime = System.currentTimeMillis() ;
				}
				
				timeOne = 0L;
				
			}
			timeOne = timeTwo;
		}
		 else{
			 timeOne = dt.getTime();
			}
		}
	 
	/**
	 * Posts the "being looked for" notification, then vibrates once and plays the device's tone
	 * until Dfrunnable stops it. Unlike the link-loss handlers, it does not check for a null
	 * device.
	 */
	public static void ServiceLookingPhoneState(Context context,String gattMacAddress){
		
		voiceControl(context);

		DfblueDevice = DfblueDeviceService.selectBlueDevice(gattMacAddress);
		
		LookingOf(context, DfblueDevice.getDeviceName().substring(3));
		
		if(DfblueDevice.getWarning()==1){
			
			if(DfblueDevice.getVibration()==1){
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = {100,400,100,400}; 
				vibrator.vibrate(pattern,-1);
			}
			playSound(DfblueDevice.getVoice()+1, context);
			DfHandler.postDelayed(Dfrunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
		}
		
	}
	
	/**
	 * Timed stop for find-phone alerts; it matches disRunnable so each flow can cancel its own.
	 * playSound removes both before replacing the pool.
	 */
	private static Runnable Dfrunnable = new Runnable() {
		
		@Override
		public void run() {
				if(DfblueDevice.getVibration() == 1){
					vibrator.cancel();
				}
				if(null != sp){
					sp.unload(soundId);
					sp.release();
					sp = null;
					
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		}
	};
	
	/**
	 * Same pairing rule as ServiceLookingPhone, sharing timeOne and timeTwo with it, but with its
	 * own cooldown in systimeDialog.
	 */
	public static void LookingPhone(Context context,String gattMacAddress){
		Date dt = new Date();
		if (timeOne > 0) {
			timeTwo = dt.getTime();
			if (timeTwo - timeOne > 0 && timeTwo - timeOne <= 1500){
				
				if(Time == 0 && System.currentTimeMillis() - systimeDialog > 1500){
					LookingPhoneState(context ,gattMacAddress);
					systimeDialog = System.currentTimeMillis() ;
				}
				
				
				timeOne = 0L;
			}
			timeOne = timeTwo;
		}
		 else{
			 timeOne = dt.getTime();
		}
	}
	
	
	/**
	 * Raising Time blocks further find-phone alerts until the dialog button resets it; the timed
	 * stop alone leaves it raised.
	 */
	public static void LookingPhoneState(Context context ,String gattMacAddress){
		
		voiceControl(context);
			Time++;
			DfblueDevice = DfblueDeviceService.selectBlueDevice(gattMacAddress);
			Log.v("===", "====="+DfblueDevice.getWarning());
			if(DfblueDevice.getWarning()==1){
				
				if(DfblueDevice.getVibration()==1){
					vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = {100,400,100,400};   
					// Repeat index 2 keeps buzzing until Dfrunnable or the dialog cancels it.
					vibrator.vibrate(pattern,2);
				}
				playSound(DfblueDevice.getVoice()+1, context);
				DfHandler.postDelayed(Dfrunnable, Long.valueOf(DfblueDevice.getSoundTime())*1000);
				
				final NotDialog.Builder builder = new NotDialog.Builder(context);
				builder.setMessage(DfblueDevice.getDeviceName().substring(3)+":"+ context.getResources().getString(R.string.lookingPhone));
				builder.setTitle(context.getResources().getString(R.string.dialogTitle));
				builder.setPositiveButton(context.getResources().getString(R.string.dialogDetermine),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Definition.DfHandler.removeCallbacks(Dfrunnable);
								Time = 0;
								if(DfblueDevice.getVibration() == 1){
									vibrator.cancel();
								}
								if(null != sp){
									sp.unload(soundId);
									sp.release();
									sp = null;
								}
								mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
								dialog.dismiss();
							} 
						});
				
				builder.disable();
			}
		}
	
	/**
	 * Manager from the last notification posted; clear uses it.
	 */
	static NotificationManager nManager = null;
	/**
	 * 主动报警的通知
	 * @param context
	 * @param deviceName
	 */
	public static void CreateInform(Context context,String deviceName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, Yonghu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0 with the same intent make every notification reuse one
		// PendingIntent that opens Yonghu.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ikon).setTicker(context.getResources().getString(R.string.notice)).setWhen(System.currentTimeMillis())
				.setContentTitle(deviceName).setContentText(context.getResources().getString(R.string.missingDevice)).setContentIntent(pendingIntent).build();
		 // Tapping the notification removes it.
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		 nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 // The id comes from the current millis cut to int, so each alert gets a new entry instead
		 // of replacing the last.
		 nManager.notify((int)System.currentTimeMillis(),notification);
	}
	/**
	 * 被查找的状态的通知	"正在被查找"
	 * @param context
	 * @param deviceName
	 */
	public static void LookingOf(Context context,String deviceName) {
		// Same construction as CreateInform, with the find-phone ticker and text.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, Yonghu.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ikon).setTicker(context.getResources().getString(R.string.looking)).setWhen(System.currentTimeMillis())
				.setContentTitle(deviceName).setContentText(context.getResources().getString(R.string.lookingPhone)).setContentIntent(pendingIntent).build();
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		 nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 nManager.notify((int)System.currentTimeMillis(),notification);
		 
	}
	
	/**
	 * Removes every notification this app posted; does nothing before the first one exists.
	 */
	public static void clear(){
		if (nManager != null){
			nManager.cancelAll();
		}
	}
	
	/**
	 * num is 1-based into raws; callers pass getVoice()+1, so voice 0 picks raws[0]. A new
	 * SoundPool replaces the static one each call, and playback starts only from the load-complete
	 * callback. A former alert's pool is released first, with its pending stop, since each caller
	 * posts a new stop for the new pool.
	 */
	public static void playSound(final int num, final Context context){
		if(sp != null){
			DfHandler.removeCallbacks(disRunnable);
			DfHandler.removeCallbacks(Dfrunnable);
			sp.release();
		}
		
		// Up to 4 streams on STREAM_MUSIC, so the volume voiceControl set applies to the alarm.
		sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            	// A non-zero status means the load failed; the same tone is loaded again, and each
            	// failure triggers another try.
            	if(status != 0){
             	   soundId = sp.load(context, raws[num-1], 0);
            	}else{
            		// SoundPool counts loop as extra repeats: 0 plays once, 5 plays six times.
            		if(phoneState == 1){
            			playSound(soundId ,0, context);
            		}else{
            			playSound(soundId, 5, context);
            		}
            	}
            }});
		// Loading is asynchronous; playback starts in the listener above.
		soundId = sp.load(context, raws[num-1], 0);
		
	}
	
	/**
	 * Plays the static soundId at a volume scaled to the music stream. Example: volume 12 of a
	 * maximum 15 gives 0.8 on both channels. If isPausePlay is set, the last stream resumes
	 * instead and the flag clears.
	 */
	public static void playSound(int sound , int loop, Context context){
		if(sp != null){
			// Stops the previous stream so two alarms never overlap in one pool.
			sp.stop(currentStreamId);
	    }
			if(!isPausePlay){
				AudioManager am = (AudioManager) context.getSystemService(
		                Context.AUDIO_SERVICE);
		        float currentStreamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		        float maxStreamVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        float setVolume = currentStreamVolume / maxStreamVolume;
				
				currentStreamId= sp.play(soundId, setVolume, setVolume, 1, loop, 1);
			}else{
				isPausePlay = false;
				sp.resume(currentStreamId);
			}
	}
	
	/**
	 * 默认是 米
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	private static double getDistanceFromXtoY(double lat_a, double lng_a, double lat_b, double lng_b){
		// Dividing by pk turns degrees into radians.
		double pk = (180/3.14169);
		double a1 = lat_a / pk;
		double a2 = lng_a / pk;
		double b1 = lat_b / pk;
		double b2 = lng_b / pk;
		// t1 + t2 + t3 equals the cosine of the central angle, cos a1 cos b1 cos(a2 - b2) + sin a1
		// sin b1. Its acos times the radius gives metres. A sum rounded above 1 yields NaN, which
		// never passes the threshold test.
		double t1 = Math.cos(a1)*Math.cos(a2)*Math.cos(b1)*Math.cos(b2);
		double t2 = Math.cos(a1)*Math.sin(a2)*Math.cos(b1)*Math.sin(b2);
		double t3 = Math.sin(a1)*Math.sin(b1);
		double tt = Math.acos(t1+t2+t3);
		double gps_m = 6366000*tt;
		return gps_m;
	}
	
	/**
	 *  默认距离结果是 米
	 * @param start
	 * @param end
	 * @return
	 */
	public static double getDistance(LatLng start, LatLng end){
		// Spherical law of cosines with radius 6371 km. Example: points 1 degree of latitude apart
		// on one meridian give 0.017453 rad × 6371 ≈ 111.19 km, returned as about 111195 m.
		double lat1 = (Math.PI/180)*start.latitude;  
		double lat2 = (Math.PI/180)*end.latitude;  
		double lon1 = (Math.PI/180)*start.longitude;  
		double lon2 = (Math.PI/180)*end.longitude;  
		//地球半径  
		double R = 6371;  
		//两点间距离 km，如果想要米的话，结果*1000就可以了  
		double d =  Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1))*R;  
		return d*1000;
	}
	
	private static void voiceControl(Context context ){
		// Saves the music volume into current for the stop paths. A muted stream (0) is raised to
		// 12 so the alarm can be heard; otherwise the same level is written back.
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		if(current == 0){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
		}else{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		}
		
	}
	
	/**
	 * Timed stop for link-loss alerts, posted with the device's sound time. It ends vibration and
	 * sound and restores the saved volume.
	 */
	private static Runnable disRunnable = new Runnable() {
		
		@Override
		public void run() {
				if(DfblueDevice.getVibration() == 1){
					vibrator.cancel();
				}
				if(null != sp){		
					sp.unload(soundId);
					sp.release();
					sp = null;
					
				}
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
		}
	};
	
	/**
	 * 判断网络
	 * @param context
	 * @return
	 */
	private static boolean checkNetworkState(Context context) {
		
		// True only when an active network reports available. With no active network, a toast is
		// shown and false is returned, which skips the quiet-place check so the alarm runs.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean flag = false;
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}else {
			ToastUtils.showToast(context, context.getResources().getString(R.string.network));
		}
		return flag;
	}
	
	/**
	 * Name of the preferences file that holds the SOS number under the key "sos".
	 */
	public static  String SOS_SAVE="sos";
	
	/**
	 * 保存SOS紧急
	 * @param context
	 * @param sos
	 * @return
	 */
	public static boolean saveSOS(Context context,String sos){
		
		SharedPreferences sp=context.getSharedPreferences(SOS_SAVE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("sos", sos);
		
		// commit writes synchronously; the method returns true whatever commit reports.
		editor.commit();
		return true;
	}
	
	/**
	 * 获取SOS紧急电话号
	 * @param context
	 * @return
	 */
	public static String getSOS(Context context ){
		
		SharedPreferences sp=context.getSharedPreferences(SOS_SAVE, Context.MODE_PRIVATE);
		
		// Empty string when no number was saved; callSOS treats that as missing.
		String sos=sp.getString("sos", "");
		
		return sos;
	}
	
	/**
	 * Only bitmaps without density, as decoded from a file, are recycled. The view is cleared
	 * first so it never draws a recycled bitmap.
	 */
	public static void recycle(ImageView v) { 
		Drawable drawable = v.getDrawable();
		// A picture the app decoded from a file (setImageURI) has no density; the resource cache's
		// pictures have one, and are shared, so they stay.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
			v.setImageDrawable(null);
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
    }   
	
	/**
	 * 获取已存在的录音名字的集合
	 * 
	 * @return
	 */
	public static List<String> getAllRec() {
		// Returns null when the folder is missing, otherwise just the file names (not paths)
		// ending in .amr.
		File file = new File(Environment.getExternalStorageDirectory(), REC_PATH);
		List<String> recNames = null;
		if (!file.exists())
			return recNames;
		recNames = new ArrayList<String>();
		File files[] = file.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".amr");
			}
		});
		file.list();
		for (File f : files) {
			recNames.add(f.getName());
		}
		return recNames;
	}
	
	/**
	 * 打电话
	 * @param activity
	 */
	public static void callSOS(Context activity) {
		// A null or empty number shows a toast and returns without dialling. ACTION_CALL dials at
		// once and needs the CALL_PHONE permission.
		String sosNum=getSOS(activity);
		if(null==sosNum||"".equals(sosNum))
		{
			Toast.makeText(activity, R.string.no_sosnum, Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sosNum));
		activity.startActivity(intent);
	}

	/**
	 * Callback of the screen that currently handles SOS; only one screen holds it at a time.
	 */
	public static ICallSOS callSOS = null;

	/**
	 * A screen that is destroyed lets the SOS callback go, unless the screen now in front took it.
	 */
	public static void releaseSOS(ICallSOS screen) {
		// Compared by identity, so a screen being destroyed cannot clear a callback that another
		// screen has since set.
		if (callSOS == screen) {
			callSOS = null;
		}
	}
	
	public static boolean isPhoning = false;
	
	public static IRecoder iRecoder = null ;


}
