package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Processes broadcasts sent by the {@link AudioCacheService}.
 */
public class Audio59860$AudioCacheServiceReceiver extends BroadcastReceiver {
  
  Audio59860 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // A track downloaded to be played is played, when this screen's playlist holds it.
    if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && activity.playlist != null) {
      int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
      if (index >= 0) activity.playTrack(index);
    }
  }
  
}
