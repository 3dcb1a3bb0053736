/*
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService while the activity is
 * between onStart and onStop. Neither action changes any state here.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59869$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio59869 activity;

    public Audio59869$SetRingtoneReceiver(Audio59869 activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
