/*
 * Stores the bound cache service in Audio59872.cacheService and sets cacheServiceConnected before
 * requesting the activity's cache file; on disconnect both are reset, so this class always sets
 * and clears the two together.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59872 implements ServiceConnection {
    CacheServiceConnection59872(Audio59872 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The cast throws if the binder is not a ServiceBinder.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceConnected = true;
        // The cache file name is tied to Audio59872; Audio59870 keeps a separate file.
        audio.cacheService.requestLoad("Audio59872_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceConnected = false;
        // cacheService stays null until onServiceConnected runs again.
        audio.cacheService = null;
    }

    final Audio59872 audio;
}
