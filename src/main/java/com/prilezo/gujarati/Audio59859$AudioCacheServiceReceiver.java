package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track downloaded to be played, when the screen's playlist holds it.
 */
public class Audio59859$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio59859 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio59859.isTracingCache();
		if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && activity.playlist != null) {
			int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
			if (index >= 0) {
				activity.playTrack(index);
			}
		}
	}

}
