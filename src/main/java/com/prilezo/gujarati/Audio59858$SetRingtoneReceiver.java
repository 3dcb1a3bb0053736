package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from the SetRingtoneService.
 *
 */
public class Audio59858$SetRingtoneReceiver extends BroadcastReceiver
{
   /**
    * Activity to notify when a broadcast is received.
    */
   final Audio59858 activity;
   
   /**
    * Construct a broadcast receiver object that can update the activity.
    *
    * @param activity Activity to be notified when a broadcast is received.
    */
   public Audio59858$SetRingtoneReceiver(Audio59858 activity)
   {
      this.activity = activity;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      // Receives the RINGTONE_SET and ERROR results of SetRingtoneService only while the activity
      // is started. onStart registers this receiver and onStop unregisters it.
      String action = intent.getAction();
      
      if ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) //$NON-NLS-1$
      {
      }
      else if ("com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action)) //$NON-NLS-1$
      {
      }
   }

}
