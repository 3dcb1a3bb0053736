/*
 * Keeps the Audio59873 audioCacheService and cacheServiceBound fields in step with the service
 * binding: both are set before the load of Audio59873_cache.dat is requested, and both are reset
 * when the connection drops.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59873 implements ServiceConnection {
    final Audio59873 audio;

    CacheServiceConnection59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Loads the saved cache file as soon as the service binds.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast to ServiceBinder throws for any other binder, before either field is set.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio59873_cache.dat");
    }

    /**
     * Called when the service connection is lost rather than on unbind; the bound flag is cleared
     * first.
     */
    public final void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        audio.audioCacheService = null;
    }
}
