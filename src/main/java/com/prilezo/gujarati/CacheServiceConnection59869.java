/*
 * Connects Audio59869 to the cache service by storing it and setting bound, then requests
 * Audio59869_cache.dat; disconnecting clears bound and sets audioCacheService to null, which makes
 * CacheStatusTask59869 return false without touching any entry.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59869 implements ServiceConnection {
  final Audio59869 activity;

  CacheServiceConnection59869(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // Throws ClassCastException if the binder is not a ServiceBinder.
    this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)ibinder).getService());
    this.activity.bound = true;
    // Once the service is bound, starts loading the cache state stored under this file name.
    this.activity.audioCacheService.requestLoad("Audio59869_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // Only the flag is cleared; audioCacheService keeps its last reference.
    this.activity.bound = false;
    this.activity.audioCacheService = null;
  }
}
