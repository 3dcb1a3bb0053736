/*
 * Receives the cache loader's LOADED, CANCELLED and ERROR broadcasts and applies them to the
 * owning AudioCacheService's shared fields. Each branch drops a broadcast whose filename is
 * missing or differs from service.loadingFilename. It then relays the outcome through the
 * service's broadcast methods and clears the loading flag and name so a later startLoad can run.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio cache loader 
 *
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	private final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		
		if ("com.prilezo.gujarati.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			// A result for a file other than the current load is stale, e.g. with loadingFilename
			// "b.dat" a LOADED for "a.dat" changes nothing.
			if (!filename.equals(service.loadingFilename)) return;
			// Marks this file as pending, so requestLoad saves it before switching files and
			// onDestroy saves it on shutdown.
			service.pendingFilename = filename;			
			service.cache = (AudioCacheMap)intent.getParcelableExtra("com.prilezo.gujarati.extra.AUDIO_CACHE");
			if (filename.equals(service.queuedFilename)) service.queuedFilename = "";
			// The unparcelled map replaces the service's cache and needs the service listener
			// reattached, as onCreate does for the first map.
			service.cache.setListener(new ServiceCacheListener(service));
			service.broadcastLoaded(filename);
			service.loading = false;
			service.loadingFilename = "";
		} else if ("com.prilezo.gujarati.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			if (!filename.equals(service.loadingFilename)) return;
			service.broadcastCancelled(filename);
			service.loading = false;
			service.loadingFilename = "";
		} else if ("com.prilezo.gujarati.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			if (!filename.equals(service.loadingFilename)) return;
			service.broadcastError();
			service.loading = false;
			service.loadingFilename = "";
		}
	}
}
