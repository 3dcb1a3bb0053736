package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver linked to the Audio59868 activity through its audio field.
 */
public class Audio59868$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio59868 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio59868 audio = this.audio;
        // A track downloaded to be played is played, when this screen's playlist holds it.
        if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && audio.playlist != null) {
            int index = audio.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
            if (index >= 0) {
                audio.playTrack(index);
            }
        }
    }

}
