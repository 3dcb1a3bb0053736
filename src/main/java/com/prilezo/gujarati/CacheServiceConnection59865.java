/*
 * Tracks the Audio59865 link to the cache service through audioCacheService and cacheBound, which
 * are set together on connect and cleared together on disconnect; each connect issues a fresh load
 * request for the activity's cache file.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59865 implements ServiceConnection {
  CacheServiceConnection59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder is cast to ServiceBinder; any other binder type throws here.
    activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    activity.cacheBound = true;
    // Loads saved cache entries from this activity's own data file.
    activity.audioCacheService.requestLoad("Audio59865_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Android calls this when the service's process is lost, not on a normal unbind.
    activity.cacheBound = false;
    activity.audioCacheService = null;
  }

  final Audio59865 activity;
}
