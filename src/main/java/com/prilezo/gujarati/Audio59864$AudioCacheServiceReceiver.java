/*
 * Plays a track once the cache service reports it downloaded. The activity field is assigned after
 * construction and before registration, because onReceive dereferences it. Only broadcasts with
 * AUTOPLAY set whose FROM_URI matches a playlist item start playback.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59864$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio59864 activity;

   @Override
   public void onReceive(Context pContext, Intent pIntent) {
      Audio59864 audio = this.activity;
      Audio59864.isCacheLoggingEnabled();
      // A track downloaded to be played is played, when this screen's playlist holds it.
      if(pIntent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && this.activity.playlist != null) {
         int index = this.activity.playlist.indexOfUri(pIntent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
         // indexOfUri gives a negative index when no item has that URI, so downloads for other
         // playlists are ignored.
         if(index >= 0) {
            this.activity.playTrack(index);
         }
      }
   }
}
