/*
 * Sync tasks move PLAYING or STREAMING entries to STOPPED and restart QUEUED ones; reordering the
 * constants changes their ordinal values.
 */
package com.prilezo.gujarati;

/**
 * Status of a cache entry: its download and, for the playing track, its playback. name() is what
 * the STATUS_CHANGE broadcast carries.
 */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
