package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reacts to any broadcast only by calling the cache tracing check.
 */
public class Audio59859$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio59859 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio59859.isTracingCache();
	}

}
