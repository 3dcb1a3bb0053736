/*
 * Stores the bound cache service in Audio59870.cacheService and sets serviceBound before
 * requesting the activity's cache file; on disconnect both are reset, so this class always sets
 * and clears the two together.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59870 implements ServiceConnection {
    CacheServiceConnection59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or the cast throws.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        // The cache file name is tied to Audio59870; Audio59872 loads its own file.
        audio.cacheService.requestLoad("Audio59870_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
        // cacheService stays null until onServiceConnected runs again.
        audio.cacheService = null;
    }

    final Audio59870 audio;
}
