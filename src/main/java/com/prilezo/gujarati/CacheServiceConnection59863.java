/*
 * Binds Audio59863 to the cache service and calls getActivePlaylist on both connect and
 * disconnect: connecting stores the service, sets pendingSetup and loads Audio59863_cache.dat,
 * while disconnecting clears pendingSetup and calls clearCacheState first.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and asks it to load the file "Audio59863_cache.dat".
 */
final class CacheServiceConnection59863 implements ServiceConnection
{
	final Audio59863 activity;
	
	CacheServiceConnection59863(Audio59863 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// Get the audio cache service object
		this.activity.audioCacheService = ((AudioCacheService)((ServiceBinder)service).getService());
		// Set on connect; disconnect clears it together with the cache state.
		this.activity.pendingSetup = true;
		
		// Load this activity's cache data into the audio cache service
		this.activity.audioCacheService.requestLoad("Audio59863_cache.dat");
		
		// Runs after requestLoad has been issued, so the activity fetches its playlist with the
		// service already stored.
		this.activity.getActivePlaylist();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		this.activity.pendingSetup = false;
		// audioCacheService is not assigned on this path; only clearCacheState and
		// getActivePlaylist run after the flag is cleared.
		this.activity.clearCacheState();
		
		this.activity.getActivePlaylist();
	}
}
