package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the activity; onReceive leaves the intent unhandled.
 */
public class Audio59869$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio59869 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	    Audio59869 activity = this.activity;
	}

}
