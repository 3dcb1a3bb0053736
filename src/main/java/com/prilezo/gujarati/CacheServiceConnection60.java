package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service and asks it to load this screen's cache file.
 */
final class CacheServiceConnection60 implements ServiceConnection {
    final Audio59860 activity;
    
    CacheServiceConnection60(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.requestLoad("Audio59860_cache.dat");
    }
    
    public void onServiceDisconnected(final ComponentName componentName) {
        this.activity.cacheServiceBound = false;
        this.activity.audioCacheService = null;
    }
}
