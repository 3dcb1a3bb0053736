/*
 * Mirrors the file downloader's broadcasts into the service's cache and re-broadcasts them under
 * the cache's own actions. Every branch needs a non-empty FROM_URI that the current cache already
 * contains, so broadcasts for unknown URIs are dropped. DOWNLOADING and DOWNLOADED update the item
 * and forward the target path, CANCELLED only sets the status, and ERROR sets the status and sends
 * either the error text or a generic error.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for file downloader 
 *
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	private final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();	

		if ("com.prilezo.gujarati.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
			if (fromUri!=null && fromUri.length()>0) {
				if (service.cache.contains(fromUri)) {
					final String toPath = intent.getStringExtra("com.prilezo.gujarati.extra.TO_PATH");
					service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		}

		if ("com.prilezo.gujarati.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
			if (fromUri!=null && fromUri.length()>0) {
				if (service.cache.contains(fromUri)) {
					final String toPath = intent.getStringExtra("com.prilezo.gujarati.extra.TO_PATH"); 
					// Both the flag and the status are set, because startDownload checks the
					// downloaded flag, together with the file still existing, to skip a repeat
					// download.
					service.cache.setDownloaded(fromUri, true);
					service.cache.setStatus(fromUri, CacheState.DOWNLOADED);			
					// AUTOPLAY is passed through from the downloader's broadcast, defaulting to
					// false when absent.
					boolean autoplay = intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);			
				}
			} 
		} else if ("com.prilezo.gujarati.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
			if (fromUri!=null && fromUri.length()>0) {
				if (service.cache.contains(fromUri)) {
					service.cache.setStatus(fromUri, CacheState.CANCELLED);		
				}
			}						
		} else if ("com.prilezo.gujarati.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
			if (fromUri!=null && fromUri.length()>0) {
				if (service.cache.contains(fromUri)) {
					service.cache.setStatus(fromUri, CacheState.ERROR);
					String errorMsg = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
					// The message text goes out in the FILE extra through broadcastErrorFile; an
					// absent or empty message falls back to broadcastError, whose FILE extra is
					// empty.
					if (errorMsg!=null && errorMsg.length()>0) {
						service.broadcastErrorFile(errorMsg);
					} else {
						service.broadcastError();						
					}
				}
			}
		}					
	}							
}
