/*
 * Couples Audio59866 to the cache service: on connect it stores the service, raises pendingDisplay
 * and requests Audio59866_cache.dat; on disconnect it lowers pendingDisplay and nulls the service,
 * so both fields always change as a pair.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and asks it to load this activity's cache file.
 */
final class CacheServiceConnection59866
  implements ServiceConnection
{
  final Audio59866 audio;
  
  CacheServiceConnection59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // Throws ClassCastException for a binder that is not a ServiceBinder, leaving both fields
    // untouched.
    this.audio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    // Set before the load request is made.
    this.audio.pendingDisplay = true;
    this.audio.audioCacheService.requestLoad("Audio59866_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Cleared on disconnect, the reverse of the connect step.
    this.audio.pendingDisplay = false;
    this.audio.audioCacheService = null;
  }
}
