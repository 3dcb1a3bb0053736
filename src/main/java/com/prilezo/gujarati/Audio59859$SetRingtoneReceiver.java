/*
 * Receives the ringtone service's success and error broadcasts; both branches are empty, so
 * neither outcome changes the screen.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59859$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio59859 activity;

	public Audio59859$SetRingtoneReceiver(Audio59859 activity) {
		super();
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
