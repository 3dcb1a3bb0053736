/*
 * Receives the ringtone service's two result broadcasts, RINGTONE_SET and ERROR, and takes no
 * action on either; the activity registers it in onStart and removes it in onStop.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Processes broadcasts sent by the {@link SetRingtoneService}.
 */
public class Audio59860$SetRingtoneReceiver extends BroadcastReceiver {

final Audio59860 activity;
  
  public Audio59860$SetRingtoneReceiver(Audio59860 activity) {
    this.activity = activity;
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
