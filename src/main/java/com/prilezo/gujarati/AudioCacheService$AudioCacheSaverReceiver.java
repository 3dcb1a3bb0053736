/*
 * Handles the cache saver's SAVED, CANCELLED and ERROR broadcasts for the service's current save.
 * An outcome whose filename matches service.savingFilename is relayed and clears the saving state.
 * It then starts loading service.queuedFilename if requestLoad left one waiting, so a queued file
 * switch goes ahead even when the save failed or was cancelled.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio cache saver 
 *
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	private final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();	

		if ("com.prilezo.gujarati.AudioCacheSaver.broadcast.SAVED".equals(action)) { 
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			// Outcomes for any other name are stale and do not trigger the queued load.
			if (!filename.equals(service.savingFilename)) return;			
			service.broadcastSaved(filename);
			service.saving = false;
			service.savingFilename = "";
			// requestLoad queues a new name and saves the pending file first, e.g. pending "a.dat"
			// and request "b.dat" loads b.dat only after a.dat's save settles.
			if (service.queuedFilename!=null && service.queuedFilename.length()>0) {
				service.startLoad(service.queuedFilename);
				// startLoad clears a matching queue itself, but returns early for a null cache or
				// a name already loading, so the queue is cleared here as well.
				service.queuedFilename = "";
			}
		} else if ("com.prilezo.gujarati.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			if (!filename.equals(service.savingFilename)) return;
			service.broadcastCancelled(filename);
			service.saving = false;
			service.savingFilename = "";
			if (service.queuedFilename!=null && service.queuedFilename.length()>0) {
				service.startLoad(service.queuedFilename);
				service.queuedFilename = "";
			}
		} else if ("com.prilezo.gujarati.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
			if (filename==null) return;
			if (!filename.equals(service.savingFilename)) return;
			service.broadcastError();
			service.saving = false;
			service.savingFilename = "";
			if (service.queuedFilename!=null && service.queuedFilename.length()>0) {
				service.startLoad(service.queuedFilename);
				service.queuedFilename = "";
			}			
		}				
	}
							
}
