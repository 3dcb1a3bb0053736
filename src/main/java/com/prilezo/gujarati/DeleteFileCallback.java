/*
 * Holds the service, cache key and file path of one delete request, and applies the outcome to
 * that entry once the delete has finished.
 */
package com.prilezo.gujarati;

/**
 * Ends a deleteFile of the service: a deleted file leaves its entry not downloaded and READY, as
 * for a file that was already gone; a file that stays is reported as an error.
 */
final class DeleteFileCallback {
	/**
	 * All state changes and broadcasts go through this service, never to the cache directly.
	 */
	private final AudioCacheService service;
	private final String fromUri;
	/**
	 * Used only in broadcasts and the error text; the cache entry itself is keyed by fromUri.
	 */
	private final String path;

	DeleteFileCallback(AudioCacheService service, String fromUri, String path) {
		this.service = service;
		this.fromUri = fromUri;
		this.path = path;
	}

	/** Goes through the service, which drops the update if it has lost its cache meanwhile. */
	void onDeleteFinished(boolean deleted) {
		if (deleted) {
			service.setDownloaded(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, path);
		} else {
			// On failure the entry's downloaded flag and status are left exactly as they were.
			service.broadcastErrorMessage(path, "Could not delete " + path);
		}
	}
}
