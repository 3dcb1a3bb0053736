/*
 * Binds Audio59858 to its AudioCacheService. On connect it takes the service from the
 * ServiceBinder, sets serviceConnected and then asks the service to load the cache file; on
 * disconnect it clears the flag and the reference.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {

	final Audio59858	audio;

	PlaylistServiceConnection(Audio59858 audio) {
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.serviceConnected = true;
		this.audio.audioCacheService.requestLoad("Audio59858_cache.dat");
	}

	public void onServiceDisconnected(ComponentName className) {
		this.audio.serviceConnected = false;
		this.audio.audioCacheService = null;
	}

}
