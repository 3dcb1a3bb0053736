/*
 * Connects Audio59859 to the cache service: on connect it stores the service, sets
 * cacheServiceBound, then requests loading Audio59859_cache.dat; on disconnect it clears the flag
 * and drops the service reference.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection59859 implements ServiceConnection {

	final Audio59859	audio;

	CacheServiceConnection59859(Audio59859 audio) {
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.cacheServiceBound = true;
		this.audio.audioCacheService.requestLoad("Audio59859_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		this.audio.cacheServiceBound = false;
		this.audio.audioCacheService = null;
	}

}
