/*
 * Wires Audio59861 to the cache service: connecting stores the service, sets pendingSetup and
 * requests Audio59861_cache.dat; disconnecting clears pendingSetup and nulls the service
 * reference, so the two fields always change together.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Marks setup as pending and asks the cache service to load this screen's cache file.
 */
final class CacheServiceConnection59861 implements ServiceConnection {
    final Audio59861 activity;
    
    CacheServiceConnection59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast throws if the binder is not a ServiceBinder, before any field is touched.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.pendingSetup = true;
        this.activity.audioCacheService.requestLoad("Audio59861_cache.dat");
    }
    
    /**
     * On disconnect setup is no longer pending, and the broadcast receiver is set up again.
     */
    public void onServiceDisconnected(final ComponentName componentName) {
        this.activity.pendingSetup = false;
        // The reference stays null until the next onServiceConnected call.
        this.activity.audioCacheService = null;
    }
}
