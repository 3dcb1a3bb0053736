package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts and plays a track downloaded to be played.
 */
public class Audio59873$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio59873 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A track downloaded to be played is played, when this screen's playlist holds it
        if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && audio.playlist != null) {
            int index = audio.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
            if (index >= 0) {
                audio.playTrack(index);
            }
        }
    } // onReceive
} // AudioCacheServiceReceiver
