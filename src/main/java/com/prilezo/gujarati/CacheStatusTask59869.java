/*
 * Performs a background pass over the Audio59869 playlist that brings the cache service's entries
 * into line with the files on disk and with the audio service. For each item that has a cache
 * entry, it clears the downloaded flag when the file at getPath(key) is missing, restarts QUEUED
 * downloads of remote downloadable items, and moves PLAYING or STREAMING entries to STOPPED unless
 * they are the service's current item. The current item then gets STREAMING, PLAYING or PAUSED
 * from the audio service. Without the audio service only downloaded flags are checked, and a true
 * result makes onPostExecute refresh the list adapter.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * activity must be assigned before execute(), because doInBackground dereferences it without a
 * check. The result tells whether any cache entry changed.
 */
final class CacheStatusTask59869 extends AsyncTask {
  Audio59869 activity;

  /**
   * Returns a Boolean boxed as Object because the task uses the raw AsyncTask type; onPostExecute
   * casts it back.
   */
  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    if ((this.activity.playlist != null) && (this.activity.audioCacheService != null)) {
      boolean cacheEnabled = CachePreferences.isCacheEnabled();
      boolean checkQueue = CachePreferences.isAutoCacheEnabled();
      if (this.activity.audioService != null) {
        boolean samePlaylist;
        AudioItem currentItem;
        String key;
        CacheState state;
        boolean isCurrent;
        // isSamePlaylist decides whether the service's current item can be matched against this
        // playlist at all.
        if (this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist())) {
          samePlaylist = true;
        } else {
          samePlaylist = false;
        }

        // When the playlists differ, a placeholder stands in. samePlaylist is checked again below,
        // so no state is ever set from it.
        if (samePlaylist)
          currentItem = this.activity.audioService.getCurrentItem();
        else {
          currentItem = AudioItem.empty();
        }
        // Count taken once; the loop visits only the indexes that existed at the start of the
        // pass.
        int count = this.activity.playlist.size();

        // Stops early once cancelled. Entries handled before that stay updated.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item == null)
            continue;
          key = item.getUri();
          if (item.isSameTrack(currentItem)) {
            isCurrent = true;
          } else {

            isCurrent = false;
          }

          if (this.activity.audioCacheService.contains(key)) {
            CacheItem cacheItem = this.activity.audioCacheService.getItem(key);
            // Drops the cached flag when caching is off or the check on this key fails.
            if ((cacheItem.isDownloaded()) && ((!cacheEnabled) || (!new java.io.File(this.activity.audioCacheService.getPath(key)).exists()))) {
              // Example: an entry flagged downloaded whose getPath(key) names a file that no
              // longer exists is reset here and sets changed.
              this.activity.audioCacheService.setDownloaded(key, false);
              changed = true;
            }

            // At most one of the two branches below runs, since a state cannot be both QUEUED and
            // PLAYING or STREAMING.
            state = cacheItem.getStatus();
            // With queue checking on, queued remote cacheable items are downloaded. This alone does
            // not set changed.
            if ((checkQueue) && (state == CacheState.QUEUED)) {
              if ((item.isDownloadable()) && (!item.getTrackType().isLocal())) {
                // startDownload is called again on every pass that still finds the entry QUEUED.
                this.activity.audioCacheService.startDownload(item.getUri(), false, false);
              }
            }
            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
              // Only the current item of the service's playlist may stay PLAYING or STREAMING.
              if ((!samePlaylist) || (!isCurrent)) {
                // Example: the service plays another playlist, so samePlaylist is false and every
                // PLAYING or STREAMING entry here becomes STOPPED.
                this.activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                changed = true;
              }
            }
          }

          // Runs after the reset above, so the live state of the current item wins.
          if ((samePlaylist) && (isCurrent)) {
            // isPlaying takes precedence over isPaused; isStreaming only chooses between the two
            // playing states.
            if (this.activity.audioService.isPlaying()) {
              if (this.activity.audioService.isStreaming()) {
                this.activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                changed = true;
              }
              else {
                this.activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.activity.audioService.isPaused()) {
              // When the current track is neither playing nor paused, nothing is written, so a
              // STREAMING entry for it stays STREAMING after playback stops without a pause.
              this.activity.audioCacheService.setStatus(key, CacheState.PAUSED);
              changed = true;
            }

          }

        }

      }
      else
      {
        // Without the audio service, only stale cached flags are cleared and states are left
        // alone.
        int count = this.activity.playlist.size();
        // Same per-item cancellation check as the main loop.
        for (int i = 0; (i < count) && (!isCancelled()); i++) {
          AudioItem item = this.activity.playlist.getItem(i);
          if (item == null) {
            continue;
          }

          String key = item.getUri();
          // Entries without the downloaded flag need no file check, so only flagged entries touch
          // the disk.
          if ((this.activity.audioCacheService.contains(key)) && (this.activity.audioCacheService.getItem(key).isDownloaded()))
          {
            boolean keepCached;
            // The existence check runs on the worker thread, which keeps this disk access off the
            // UI thread.
            if ((cacheEnabled) && (new java.io.File(this.activity.audioCacheService.getPath(key)).exists())) {
              keepCached = true;
            } else {
              keepCached = false;
            }

            if (!keepCached) {
              this.activity.audioCacheService.setDownloaded(key, false);
              changed = true;
            }

          }

        }

      }

    }
    else if (this.activity.playlist != null) {
      AudioCacheService service = this.activity.audioCacheService;
    }

    // changed is still false here whenever playlist or audioCacheService was null.
    return new Boolean(changed);
  }

  /**
   * Empty: once cancel() is called, AsyncTask routes the result here instead of to onPostExecute,
   * so no adapter refresh happens.
   */
  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // The cast cannot fail, because doInBackground always returns a Boolean.
    Boolean changed = (Boolean)result;
    // The adapter is refreshed only when the run was not cancelled and something changed.
    if ((!isCancelled()) && (changed.booleanValue())) {
      // The cast assumes the activity's list adapter is a BaseAdapter; any other adapter type
      // throws ClassCastException.
      BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
