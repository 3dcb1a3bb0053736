/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity has it
 * registered between onStart and onStop. It compares the action with both names but shows nothing
 * and changes no state.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59873$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio59873 audio;

    public Audio59873$SetRingtoneReceiver(Audio59873 theAudio) {
        super();
        audio = theAudio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // No feedback is shown for these broadcasts
        if (!"com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action);
        }
    }
} // SetRingtoneReceiver
