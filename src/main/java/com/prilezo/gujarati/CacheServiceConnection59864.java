/*
 * Connects Audio59864 to the cache service, storing it in cacheService and marking
 * cacheServiceConnected before asking it to load Audio59864_cache.dat; on disconnect both fields
 * are reset, leaving cacheService null until the next connect.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59864 implements ServiceConnection {

	final Audio59864	audio;

	CacheServiceConnection59864(Audio59864 audio) {
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		// Throws ClassCastException if the binder is not a ServiceBinder.
		this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheServiceConnected = true;
		// The bound flag is set before the load request, so code it triggers sees the service as
		// bound.
		this.audio.cacheService.requestLoad("Audio59864_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		// Losing the connection also unbinds, so the bind must be set up again.
		this.audio.cacheServiceConnected = false;
		this.audio.cacheService = null;
	}

}
