package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from the AudioCacheService.
 *
 */
public class Audio59858$AudioCacheServiceReceiver extends BroadcastReceiver
{
   
   /**
    * Activity to notify when a broadcast is received.
    */
   Audio59858 activity;
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
   }

}
