package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Audio59864	audio;

	CacheServiceConnection4(Audio59864 audio) {
		this.audio = audio;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.audio.serviceBound = true;
		// The bound flag is set before the load request, so code it triggers sees the service as
		// bound.
		this.audio.audioCacheService.requestLoad("Audio59864_cache.dat");
		Audio59864.getPlayMode();
	}

	public void onServiceDisconnected(ComponentName className) {
		// Losing the connection also unbinds, so the bind must be set up again.
		this.audio.serviceBound = false;
		this.audio.unbindCacheService();
		Audio59864.getPlayMode();
	}

}
