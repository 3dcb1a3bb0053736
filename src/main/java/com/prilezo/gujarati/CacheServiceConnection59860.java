/*
 * Keeps the Audio59860 audioCacheService and cacheServiceBound fields in step with the binding:
 * both are set before the load request, so the activity already holds the service when loading
 * starts, and both are cleared together on disconnect.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load this screen's cache file.
 */
final class CacheServiceConnection59860 implements ServiceConnection {
    final Audio59860 activity;
    
    CacheServiceConnection59860(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The cast throws ClassCastException if the binder is not a ServiceBinder.
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.requestLoad("Audio59860_cache.dat");
    }
    
    public void onServiceDisconnected(final ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
