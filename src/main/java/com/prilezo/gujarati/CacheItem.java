/*
 * Plain record for one cache entry: status starts at NONE and path at an empty string, and other
 * classes in the package set the fields directly while outside readers use the getters.
 */
package com.prilezo.gujarati;

/**
 * One cache entry. AudioCacheMap changes it under its own lock.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	CacheState status = CacheState.NONE;
	/** Saved playback position in ms. */
	int progress;
	boolean downloaded;
	String path = "";

	/** The entry of an unknown uri; it is never changed. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public CacheState getStatus() {
		return status;
	}
}
