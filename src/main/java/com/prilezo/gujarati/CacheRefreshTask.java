/*
 * Background pass over the screen's playlist that brings each cache entry's downloaded flag and
 * status in line with the cache preferences and the playback service. doInBackground returns
 * whether any entry changed, and onPostExecute, on the UI thread, refreshes the list adapter only
 * in that case. The audio field must be set before execute().
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	/**
	 * Read on the worker thread; if it is left null, doInBackground throws NullPointerException.
	 */
	Audio59863	audio;

	@Override
	protected Object doInBackground(Object[] params) {
		boolean updateNeeded = false;

		if (this.audio.playlist != null && this.audio.audioCacheService != null) {

			boolean offlineCache = CachePreferences.isCacheEnabled();

			boolean keepAudioCached = CachePreferences.isAutoCacheEnabled();

			if (this.audio.audioService != null) {

				// True when the service holds this same playlist; when false, every current-track
				// check below is skipped.
				boolean playlistHasTrack = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());

				AudioItem currentTrack = (playlistHasTrack) ? this.audio.audioService.getCurrentItem() : AudioItem.empty();

				int trackCount = this.audio.playlist.size();
				// Cancellation is checked before each item, so a cancelled pass stops part way
				// with the flag as it stood.
				for (int i = 0; i < trackCount && !isCancelled(); i++) {
					AudioItem currentItem = this.audio.playlist.getItem(i);
					if (currentItem != null) {
						String relativePath = currentItem.getUri();
						boolean currentTrackItem = currentItem.isSameTrack(currentTrack);

						if (this.audio.audioCacheService.contains(relativePath)) {
							CacheItem item = this.audio.audioCacheService.getItem(relativePath);

							if (item.isDownloaded()) {
								// A downloaded flag survives only when offline caching is on and a
								// local copy exists; with caching off it is cleared even if the
								// file is present.
								boolean keepCached = offlineCache && this.audio.hasLocalCopy(relativePath);
								if (!keepCached) {
									this.audio.audioCacheService.setDownloaded(relativePath, false);
									updateNeeded = true;
								}
							}

							CacheState cacheState = item.getStatus();
							if (keepAudioCached && cacheState == CacheState.QUEUED) {
								// Queued downloadable remote items are
								// requested again, but only when keep-cached is enabled.
								if (currentItem.isDownloadable() && !currentItem.getTrackType().isLocal()) {
									this.audio.audioCacheService.startDownload(currentItem.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the service's
								// current track is reset to STOPPED.
								if ((!playlistHasTrack) || (!currentTrackItem)) {
									this.audio.audioCacheService.setStatus(relativePath, CacheState.STOPPED);
									updateNeeded = true;
								}
							}
						}

						// The current track takes STREAMING or PLAYING while the service plays and
						// PAUSED while it is paused; otherwise its status stays as it was.
						if (playlistHasTrack && currentTrackItem) {
							if (this.audio.audioService.isPlaying()) {
								if (this.audio.audioService.isStreaming()) {
									this.audio.audioCacheService.setStatus(relativePath, CacheState.STREAMING);
									updateNeeded = true;
								} else {
									this.audio.audioCacheService.setStatus(relativePath, CacheState.PLAYING);
									updateNeeded = true;
								}
							} else if (this.audio.audioService.isPaused()) {
								this.audio.audioCacheService.setStatus(relativePath, CacheState.PAUSED);
								updateNeeded = true;
							}
						}
					}
				}
			} else {
				// Without a playback service only downloaded flags are checked and statuses stay
				// as they are.
				int trackCount = this.audio.playlist.size();
				for (int i = 0; i < trackCount && !isCancelled(); i++) {
					AudioItem currentItem = this.audio.playlist.getItem(i);
					if (currentItem != null) {
						String relativePath = currentItem.getUri();

						if (this.audio.audioCacheService.contains(relativePath)) {
							CacheItem item = this.audio.audioCacheService.getItem(relativePath);

							if (item.isDownloaded()) {
								boolean keepCached = offlineCache && this.audio.hasLocalCopy(relativePath);
								if (!keepCached) {
									this.audio.audioCacheService.setDownloaded(relativePath, false);
									updateNeeded = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (this.audio.playlist != null) {
				AudioCacheService audioCacheService = this.audio.audioCacheService;
			}
		}

		return new Boolean(updateNeeded);
	}

	@Override
	protected void onPostExecute(Object result) {
		boolean updateNeeded = ((Boolean) result).booleanValue();
		// A cancelled task or an unchanged pass skips the refresh.
		if (!isCancelled() && updateNeeded) {
			BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}

}
