/*
 * A background pass brings the cache entries for the activity's playlist in line with the settings
 * and with playback. For each track it clears the downloaded flag when keeping files is off or the
 * file is not cached locally, and starts queued remote downloads when download-all is on. When a
 * playback service exists, it marks the service's current track as streaming, playing or paused
 * and stops other playing entries. doInBackground reports whether anything changed, and
 * onPostExecute then refreshes the list adapter. The activity field must be set before execute,
 * since doInBackground dereferences it.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackCacheRefreshTask extends AsyncTask {
    Audio59849 activity;
    @Override
    protected final Object doInBackground(Object[] params) {
            // Set by any change to a cache entry; it decides whether the adapter is told to
            // redraw.
            boolean shouldPersist = false;
            // With no playlist or no cache service the task changes nothing and returns false.
            if ((activity.playlist != null) && (activity.cacheService != null)) {
                final boolean keepOnSdCard = CachePreferences.isCacheEnabled();
                final boolean downloadAllTracks = CachePreferences.isAutoCacheEnabled();
                if ((activity.audioService != null)) {
                    // A current item is looked up only when the service plays this same playlist.
                    // Otherwise the comparison item is AudioItem.empty(), and the current-track
                    // branches below never act because they also require usePlaylistInService.
                    final boolean usePlaylistInService = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentTrack = null;
                    if (usePlaylistInService) {
                        currentTrack = activity.audioService.getCurrentItem();
                    } else {
                        currentTrack = AudioItem.empty();
                    }
                    final int numberOfTracks = activity.playlist.size();
                    // isCancelled is checked before each track, so a cancelled task stops between
                    // tracks.
                    for (int i = 0; (i < numberOfTracks) &&
                            !isCancelled(); i++) {
                        final AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            final String trackPath = track.getUri();
                            final boolean isCurrentTrack = track.isSameTrack(currentTrack);
                            if (activity.cacheService.contains(trackPath)) {
                                final CacheItem item = activity.cacheService.getItem(trackPath);
                                if (item.isDownloaded()) {
                                    // The downloaded flag survives only when keep-on-SD-card is on
                                    // and the file is in the cache.
                                    if (!keepOnSdCard || !activity.isCachedLocally(trackPath)) {
                                        activity.cacheService.setDownloaded(trackPath, false);
                                        shouldPersist = true;
                                    }
                                }
                                final CacheState status = item.getStatus();
                                // With download-all on, queued tracks start downloading only if
                                // they are remote files. Others stay queued.
                                if (downloadAllTracks && status == CacheState.QUEUED) {
                                    if (track.isDownloadable() && !track.getTrackType().isLocal()) {
                                        activity.cacheService.startDownload(track.getUri(), false, false);
                                    }
                                } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                    // A playing or streaming entry that is not the service's
                                    // current track is reset to STOPPED. Example: if the service
                                    // plays another playlist, every such entry here becomes
                                    // STOPPED.
                                    if (!usePlaylistInService ||
                                            !isCurrentTrack) {
                                    activity.cacheService.setStatus(trackPath, CacheState.STOPPED);
                                    shouldPersist = true;
                                    }
                                }
                            }
                            // This runs even when the cache has no entry for the track. A playing
                            // current track becomes STREAMING or PLAYING depending on isStreaming,
                            // and a paused one becomes PAUSED. In any other service state its
                            // status is left alone.
                            if (usePlaylistInService &&
                                    isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(trackPath,
                                                CacheState.STREAMING);
                                        shouldPersist = true;
                                    } else {
                                        activity.cacheService.setStatus(trackPath,
                                                CacheState.PLAYING);
                                        shouldPersist = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(trackPath,
                                            CacheState.PAUSED);
                                    shouldPersist = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a playback service only the downloaded flags are checked; statuses
                    // are not touched.
                    final int numberOfTracks = activity.playlist.size();
                    for (int i = 0; (i < numberOfTracks) &&
                            !isCancelled(); i++) {
                        final AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            final String trackPath = track.getUri();
                            if (activity.cacheService.contains(trackPath)) {
                                final CacheItem item = activity.cacheService.getItem(trackPath);
                                if (item.isDownloaded()) {
                                    if (!keepOnSdCard || !activity.isCachedLocally(trackPath)) {
                                        activity.cacheService.setDownloaded(trackPath, false);
                                        shouldPersist = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Boxed as Object because the task uses raw AsyncTask types; onPostExecute unboxes it.
            return new Boolean(shouldPersist);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean isAdapterInvalidated = (Boolean) result;
        if (!isCancelled()) {
            // The list is redrawn only when doInBackground reported a change.
            if (isAdapterInvalidated) {
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
