/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the list screen, which
 * registers it in onStart. It matches both actions and takes no action on either.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59872$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio59872 activity;

	public Audio59872$SetRingtoneReceiver(Audio59872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
