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
    // no cache broadcasts are handled
  }
  
}
