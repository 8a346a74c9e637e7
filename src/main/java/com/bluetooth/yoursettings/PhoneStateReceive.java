/*
 * Each broadcast sets the shared Definition.isPhoning flag from the current TelephonyManager call
 * state: true while ringing or off-hook, false when idle. Other states leave the flag unchanged.
 */
package com.bluetooth.yoursettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.bluetooth.tools.Definition;

public class PhoneStateReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tManager.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			Definition.isPhoning = true;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			Definition.isPhoning = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			Definition.isPhoning = false;
			break;
		default:
			break;
		}
	}
	
}
