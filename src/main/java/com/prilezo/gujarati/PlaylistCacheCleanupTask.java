/*
 * Reconciles the cache service's entries with the activity's playlist off the UI thread and
 * returns whether any entry changed. When an audio service is bound, it clears stale downloaded
 * flags, resets stale playing or streaming statuses, resumes queued downloads, and marks the
 * service's current track with its live state. Without a service, only downloaded flags are
 * cleared. onPostExecute refreshes the list adapter when the task was not cancelled and reported a
 * change.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistCacheCleanupTask extends AsyncTask {
    Audio59872 audio;

    protected final Object doInBackground(Object[] args) {
        boolean modified = false;
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            boolean isStopCache = CachePreferences.isCacheEnabled();
            boolean isKeepQueued = CachePreferences.isAutoCacheEnabled();
            if (this.audio.audioService != null) {
                // This is true only when the service is playing this same playlist. Otherwise
                // currentItem is the empty item, so no playlist track is treated as current.
                boolean clearPlaying = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem currentItem = clearPlaying ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    // Cancellation is checked before each item, so the changes made before a break
                    // stay applied.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean clearThis = item.isSameTrack(currentItem);
                        if (this.audio.cacheService.contains(id)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(id);
                            if (cacheItem.isDownloaded()) {
                                // A downloaded flag survives only when the cache preference is on
                                // and Audio59872.isCached confirms the id. Every other downloaded
                                // entry is cleared.
                                boolean isUsed = isStopCache && Audio59872.isCached(this.audio, id);
                                if (!isUsed) {
                                    this.audio.cacheService.setDownloaded(id, false);
                                    modified = true;
                                }
                            }
                            CacheState state = cacheItem.getStatus();
                            // With the auto-cache preference on, QUEUED entries take the else
                            // branch to restart their download; any other state falls through to
                            // the stale-status check.
                            if (!isKeepQueued || state != CacheState.QUEUED) {
                                // A PLAYING or STREAMING status is reset to STOPPED unless this is
                                // the service's current track on the same playlist.
                                if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!clearPlaying || !clearThis)) {
                                    this.audio.cacheService.setStatus(id, CacheState.STOPPED);
                                    modified = true;
                                }
                            } else if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                // Restarting a queued download does not set modified, so it alone
                                // never triggers a list refresh.
                                this.audio.cacheService.startDownload(item.getUri(), false, false);
                            }
                        }
                        // This runs even for ids the cache service does not contain. The current
                        // track gets STREAMING or PLAYING while playing, PAUSED while paused, and
                        // is left unchanged otherwise.
                        if (clearPlaying && clearThis) {
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(id, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    this.audio.cacheService.setStatus(id, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(id, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service there is no current track to compare, so only the
                // downloaded-flag pass runs.
                int size = this.audio.playlist.size();
                for (int i = 0; i < size; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (this.audio.cacheService.contains(id)) {
                            CacheItem cacheItem = this.audio.cacheService.getItem(id);
                            if (cacheItem.isDownloaded()) {
                                boolean isItemInUse = isStopCache && Audio59872.isCached(this.audio, id);
                                if (!isItemInUse) {
                                    this.audio.cacheService.setDownloaded(id, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // onPostExecute unboxes this result to decide whether to refresh.
        return new Boolean(modified);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        boolean resultValue = ((Boolean) result).booleanValue();
        if (!isCancelled() && resultValue) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
