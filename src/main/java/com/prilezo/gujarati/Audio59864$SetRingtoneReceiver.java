/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts.
 * onReceive reads and compares the action but changes nothing in the activity it holds.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59864$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio59864 activity;

   public Audio59864$SetRingtoneReceiver(Audio59864 audio) {
      this.activity = audio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action);
      }

   }
}
