/*
 * Receives SetRingtoneService's result broadcasts while Audio59868 is started; both the success
 * and the error action are matched, but neither changes the screen.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59868$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio59868 audio;

    public Audio59868$SetRingtoneReceiver(Audio59868 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
