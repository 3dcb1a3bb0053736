package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts, but takes no action on any of them.
 */
public class Audio59873$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio59873 audio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here
    } // onReceive
} // AudioCacheServiceReceiver
