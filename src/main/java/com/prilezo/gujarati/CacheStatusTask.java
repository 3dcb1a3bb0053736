/*
 * Runs in the background to bring the cache service's per-track records into line with the
 * activity's playlist, then refreshes the list when anything changed. doInBackground walks the
 * playlist items and clears the downloaded flag when caching is off or no cached file exists. When
 * an audio service is present, it also starts downloads for queued items and sets the playing,
 * streaming, paused or stopped status from the service's current track. It returns whether any
 * record changed, and onPostExecute uses that result to call notifyDataSetChanged on the list
 * adapter. The activity field must be set before execute, because no constructor assigns it.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    Audio59860 activity;
    
    protected Object doInBackground(final Object[] array) {
        boolean someItemUpdated = false;
        if (activity.playlist != null && activity.audioCacheService != null) {
            final boolean cacheEnabled = CachePreferences.isCacheEnabled();
            final boolean streamingEnabled = CachePreferences.isAutoCacheEnabled();
            if (activity.audioService != null) {
                // The service's current item only counts when the service is playing this same
                // playlist; otherwise each track is compared with AudioItem.empty().
                boolean audioPlaylistActive = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (audioPlaylistActive) {
                    currentItem = activity.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                int n = 0;
                // The size is read once, and the loop also stops early once the task is cancelled.
                for (int size = activity.playlist.size(); n < size && !this.isCancelled(); ++n) {
                    final AudioItem item = activity.playlist.getItem(n);
                    if (item != null) {
                        final String key = item.getUri();
                        boolean b = item.isSameTrack(currentItem);
                        if (activity.audioCacheService.contains(key)) {
                            final CacheItem item2 = activity.audioCacheService.getItem(key);
                            // A record marked downloaded is reset when caching is disabled or no
                            // cached file exists for its URI, so the record matches what is on
                            // disk.
                            if (item2.isDownloaded() && (!cacheEnabled || !Audio59860.isCachedFile(activity, key))) {
                                activity.audioCacheService.setDownloaded(key, false);
                                someItemUpdated = true;
                            }
                            final CacheState state = item2.getStatus();
                            // With auto-cache on, a QUEUED record starts a download only for
                            // downloadable, non-local tracks; starting a download does not set
                            // someItemUpdated.
                            if (streamingEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                    activity.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!audioPlaylistActive || !b)) {
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                someItemUpdated = true;
                            }
                        }
                        // This step runs whether or not contains(key) held, so the current track
                        // gets STREAMING, PLAYING or PAUSED; if the service is neither playing nor
                        // paused, nothing is written.
                        if (audioPlaylistActive && b) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    someItemUpdated = true;
                                }
                                else {
                                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    someItemUpdated = true;
                                }
                            }
                            else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                someItemUpdated = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without an audio service only the downloaded-flag check runs: no status changes
                // and no download starts.
                int n2 = 0;
                for (int size2 = activity.playlist.size(); n2 < size2 && !this.isCancelled(); ++n2) {
                    final AudioItem item3 = activity.playlist.getItem(n2);
                    if (item3 != null) {
                        final String key2 = item3.getUri();
                        if (activity.audioCacheService.contains(key2)) {
                            final CacheItem item4 = activity.audioCacheService.getItem(key2);
                            if (item4.isDownloaded() && (!cacheEnabled || !Audio59860.isCachedFile(activity, key2))) {
                                activity.audioCacheService.setDownloaded(key2, false);
                                someItemUpdated = true;
                            }
                        }
                    }
                }
            }
        }
        else if (activity.playlist != null) {
            final AudioCacheService audioCacheService = activity.audioCacheService;
        }
        // The boxed flag reaches onPostExecute as its Object argument.
        return new Boolean(someItemUpdated);
    }
    
    protected void onCancelled() {
    }
    
    protected void onPostExecute(final Object o) {
        final Boolean b = (Boolean)o;
        // A cancelled task, or a run that changed nothing, skips the adapter refresh.
        if (!this.isCancelled() && b) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
