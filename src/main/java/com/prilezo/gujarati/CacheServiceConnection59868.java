/*
 * Stores the cache service in Audio59868.audioCacheService, with cacheServiceBound as its
 * companion flag, and requests Audio59868_cache.dat on each connect; on disconnect it lowers the
 * flag and nulls the reference, which CacheStatusTask59868 then treats as having no service.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load Audio59868's own cache file.
 */
final class CacheServiceConnection59868
  implements ServiceConnection
{
  final Audio59868 audio;
  
  CacheServiceConnection59868(Audio59868 paramAudio59868)
  {
    this.audio = paramAudio59868;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Throws ClassCastException if the binder is not a ServiceBinder.
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    // Set before the load request is made, and cleared again on disconnect.
    this.audio.cacheServiceBound = true;
    this.audio.audioCacheService.requestLoad("Audio59868_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.audio.cacheServiceBound = false;
    this.audio.audioCacheService = null;
  }
}
