/*
 * Binds the activity to the audio cache service. On connect it stores the service taken from the
 * binder, marks it bound and asks it to load the activity's cache file; on disconnect it clears
 * both. Each callback ends by calling Audio59849.currentSelection.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Audio59849 activity;

    CacheServiceConnection(final Audio59849 startActivity)
    {
        this.activity = startActivity;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw ClassCastException.
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        this.activity.cacheBound = true;

        this.activity.cacheService.requestLoad("Audio59849_cache.dat");

        Audio59849.currentSelection();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        this.activity.cacheBound = false;
        // The flag is cleared before the service is dropped.
        this.activity.cacheService = null;

        Audio59849.currentSelection();
    }
}
