/*
 * Plays a finished download at once when its broadcast has AUTOPLAY set. The FROM_URI extra is
 * looked up in the activity's playlist with indexOfUri, and playTrack runs only for an index of 0
 * or more. onStart sets the activity field right after construction, before registering.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the activity; onReceive plays a track downloaded to be played.
 */
public class Audio59869$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio59869 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	    Audio59869 activity = this.activity;
	    if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && activity.playlist != null) {
	        int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
	        if (index >= 0) {
	            activity.playTrack(index);
	        }
	    }
	}

}
