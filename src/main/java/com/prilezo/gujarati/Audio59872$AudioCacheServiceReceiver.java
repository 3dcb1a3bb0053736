package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity field is set by no constructor here and stays null until assigned.
 */
public class Audio59872$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio59872 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio59872 activity = this.activity;
		// A track downloaded to be played is played, when this screen's playlist holds it.
		if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && activity.playlist != null) {
			final int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
			if (index >= 0) activity.playTrack(index);
		}
	}
	
}
