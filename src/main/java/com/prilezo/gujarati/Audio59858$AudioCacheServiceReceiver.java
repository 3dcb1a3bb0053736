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
      // A track downloaded to be played is played, when the playlist holds it.
      if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && (activity.playlist != null)) //$NON-NLS-1$
      {
         int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI")); //$NON-NLS-1$
         if (index >= 0)
         {
            activity.playTrack(index);
         }
      }
   }

}
