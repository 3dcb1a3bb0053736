/*
 * Passes each cache status change, with its source uri, straight to the AudioCacheService given at
 * construction, and that service does the broadcasting.
 */
package com.prilezo.gujarati;

/**
 * Reports the status changes of the service's cache as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {

	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		service.broadcastStatusChange(fromUri, status);
	}
}
