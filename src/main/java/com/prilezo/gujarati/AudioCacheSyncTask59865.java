/*
 * An AsyncTask that walks the activity's playlist in doInBackground on a background thread, then
 * in onPostExecute on the main thread refreshes the list adapter when the walk changed anything.
 * For each item it clears downloaded flags that no longer apply, starts queued downloads when
 * cache sync is on, and moves play states between the cache and the playback service. The activity
 * field must be set before execute, since both methods dereference it without a null check.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries for the activity's playlist in line with the cache
 * preferences and the playback service; the Boolean result says whether any entry changed.
 */
final class AudioCacheSyncTask59865 extends AsyncTask {
  /**
   * Its playlist, audioCacheService and audioService are each null-checked before use; the
   * activity itself is not.
   */
  Audio59865 activity;

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // Set whenever a cache entry is modified, so the list is redrawn only when something changed.
    boolean update = false;

    // Without a playlist or a cache service there is nothing to sync and false is returned.
    if (activity.playlist != null && activity.audioCacheService != null) {
      // Both preferences are read once per pass, so a change made during a pass takes effect on
      // the next one.
      boolean showQueued = CachePreferences.isCacheEnabled();
      boolean syncCache = CachePreferences.isAutoCacheEnabled();

      if (activity.audioService != null) {
        // Play states are applied only when the service holds this same playlist; otherwise no
        // item counts as playing.
        boolean current = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
        AudioItem playlistItem = current ? activity.audioService.getCurrentItem() : AudioItem.empty();
        // The size is read once, and each getItem result is checked for null, so a slot that comes
        // back null is skipped.
        int length = activity.playlist.size();

        // Cancellation is checked before each item, so a cancelled pass stops partway and keeps
        // changes already made.
        for (int i = 0; i < length && !isCancelled(); i++) {
          AudioItem item = activity.playlist.getItem(i);

          if (item != null) {
            String filename = item.getUri();
            boolean playing = item.isSameTrack(playlistItem);

            if (activity.audioCacheService.contains(filename)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(filename);

              if (cacheItem.isDownloaded()) {
                // A downloaded entry keeps its flag only while queued items are shown and the file
                // is in use; otherwise it is marked not downloaded.
                if (showQueued && activity.isCached(filename)) {
                  // Do no delete the file from cache
                } else {
                  activity.audioCacheService.setDownloaded(filename, false);
                  update = true;
                }
              }

              CacheState previousState = cacheItem.getStatus();
              // With cache sync on, queued items that are cacheable start downloading; local
              // sources are never fetched.
              if (syncCache && (previousState == CacheState.QUEUED)) {
                if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                  // Starting a download does not set update, so this branch alone never redraws
                  // the list.
                  activity.audioCacheService.startDownload(item.getUri(), false, false);
                }
              } else if ((previousState == CacheState.PLAYING) || (previousState == CacheState.STREAMING)) {
                // Resets previously active item when it is no longer active
                if (!current || !playing) {
                  // Example: an entry left as PLAYING while the service now plays another track,
                  // or another playlist, becomes STOPPED.
                  activity.audioCacheService.setStatus(filename, CacheState.STOPPED);
                  update = true;
                }
              }
            }

            // The current track's status mirrors the service as streaming, playing or paused; in
            // any other service state it is left unchanged.
            if (current && playing) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setStatus(filename, CacheState.STREAMING);
                } else {
                  activity.audioCacheService.setStatus(filename, CacheState.PLAYING);
                }
                update = true;
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setStatus(filename, CacheState.PAUSED);
                update = true;
              }
            }
          }
        }
      } else {
        // Without the playback service only the downloaded flags are checked and play states are
        // not touched.
        int length = activity.playlist.size();

        for (int i = 0; i < length && !isCancelled(); i++) {
          AudioItem item = activity.playlist.getItem(i);

          if (item != null) {
            String filename = item.getUri();

            if (activity.audioCacheService.contains(filename)) {
              CacheItem cacheItem = activity.audioCacheService.getItem(filename);

              if (cacheItem.isDownloaded()) {
                if (showQueued && activity.isCached(filename)) {
                  // Do no delete the file from cache
                } else {
                  activity.audioCacheService.setDownloaded(filename, false);
                  update = true;
                }
              }
            }
          }
        }
      }
    }

    // Boxed because the raw AsyncTask returns Object; onPostExecute casts it back.
    return new Boolean(update);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean update = (Boolean)result;

    // A cancelled pass never redraws the list, even if entries changed before it stopped.
    if (!isCancelled() && update) {
      // The list adapter must be a BaseAdapter or this cast throws; a null adapter is skipped.
      BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
