/*
 * Binds the cache service to an Audio59854 activity. On connect it stores the service, sets the
 * bound flag and asks the service to load the activity's cache data file. On disconnect it clears
 * both the flag and the reference.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio59854 activity;
    AudioCacheServiceConnection(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.cacheService =
            (AudioCacheService) ((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestLoad("Audio59854_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
        activity.cacheService = null;
    }
}
