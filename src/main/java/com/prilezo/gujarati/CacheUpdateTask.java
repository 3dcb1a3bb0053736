/*
 * Keeps the cache status and downloaded flag of each playlist row in step with the cache settings
 * and the player, as an AsyncTask. doInBackground reads the playlist, the cache service and, if
 * present, the audio service through the shared audio object, and writes any changes back into the
 * cache service. It returns a Boolean telling onPostExecute whether anything changed, and only
 * then is the list adapter told to redraw.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheUpdateTask
  extends AsyncTask
{
  /**
   * Must be set before execute(), since doInBackground dereferences it on the first line without a
   * null check.
   */
  Audio59866 audio;
  
  // brings the cache states of the playlist items in line with the player; returns whether any changed
  @Override
  protected final Object doInBackground(Object... paramVarArgs)
  {
    boolean bool5;
    // Without a playlist or a cache service there is nothing to reconcile, so the result is false
    // and no refresh follows.
    if ((this.audio.playlist != null) && (this.audio.audioCacheService != null))
    {
      // Both preferences are read once, so a setting changed mid-run takes effect on the next run.
      boolean bool1 = CachePreferences.isCacheEnabled();
      boolean bool2 = CachePreferences.isAutoCacheEnabled();
      if (this.audio.audioService != null)
      {
        // When the player holds a different playlist, the current item is the empty item and no
        // row is treated as the one playing.
        boolean bool3 = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
        AudioItem localAudioItem2 = bool3 ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
        int j = this.audio.playlist.size();
        bool5 = false;
        // A cancelled task stops early; the partial result is still returned, but a cancelled
        // AsyncTask gets onCancelled instead of onPostExecute, so the list is not refreshed.
        for (int n = 0; (n < j) && (!isCancelled()); n++)
        {
          AudioItem localAudioItem1 = this.audio.playlist.getItem(n);
          if (localAudioItem1 == null) {
            continue;
          }
          String str2 = localAudioItem1.getUri();
          boolean bool4 = localAudioItem1.isSameTrack(localAudioItem2);
          if (this.audio.audioCacheService.contains(str2))
          {
            CacheItem localCacheItem = this.audio.audioCacheService.getItem(str2);
            // The cached flag stays only when keep-cache is on and isCached holds for the path;
            // otherwise it is cleared.
            if ((localCacheItem.isDownloaded()) && (!((bool1) && (this.audio.isCached(str2)))))
            {
              this.audio.audioCacheService.setDownloaded(str2, false);
              bool5 = true;
            }
            CacheState localCacheState = localCacheItem.getStatus();
            // Starting a queued download does not set the changed flag, so it alone does not
            // refresh the list.
            if ((bool2) && (localCacheState == CacheState.QUEUED))
            {
              if ((localAudioItem1.isDownloadable()) && (!localAudioItem1.getTrackType().isLocal())) {
                this.audio.audioCacheService.startDownload(localAudioItem1.getUri(), false, false);
              }
            }
            else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool3) || (!bool4)))
            {
              this.audio.audioCacheService.setStatus(str2, CacheState.STOPPED);
              bool5 = true;
            }
          }
          // Applied whether or not the cache service already knew this URI; the flag is set on
          // every run while playing or paused, even if the status is unchanged.
          if ((bool3) && (bool4))
          {
            if (this.audio.audioService.isPlaying())
            {
              if (this.audio.audioService.isStreaming())
              {
                this.audio.audioCacheService.setStatus(str2, CacheState.STREAMING);
                bool5 = true;
              }
              else
              {
                this.audio.audioCacheService.setStatus(str2, CacheState.PLAYING);
                bool5 = true;
              }
            }
            else if (this.audio.audioService.isPaused())
            {
              this.audio.audioCacheService.setStatus(str2, CacheState.PAUSED);
              bool5 = true;
            }
          }
        }
      }
      else
      {
        // With no audio service, only the downloaded flag is checked and playback statuses are
        // left untouched.
        int i1 = this.audio.playlist.size();
        bool5 = false;
        for (int i2 = 0; (i2 < i1) && (!isCancelled()); i2++)
        {
          AudioItem localAudioItem = this.audio.playlist.getItem(i2);
          if (localAudioItem != null)
          {
            String str1 = localAudioItem.getUri();
            if ((this.audio.audioCacheService.contains(str1)) && (this.audio.audioCacheService.getItem(str1).isDownloaded()) && (!((bool1) && (this.audio.isCached(str1)))))
            {
              this.audio.audioCacheService.setDownloaded(str1, false);
              bool5 = true;
            }
          }
        }
      }
    }
    else
    {
      bool5 = false;
    }
    return new Boolean(bool5);
  }
  
  @Override
  protected final void onCancelled() {}
  
  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // Every path of doInBackground returns a Boolean, so this cast holds.
    Boolean localBoolean = (Boolean)paramObject;
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      // A missing adapter simply skips the redraw.
      BaseAdapter localBaseAdapter = (BaseAdapter)this.audio.getListAdapter();
      if (localBaseAdapter != null) {
        localBaseAdapter.notifyDataSetChanged();
      }
    }
  }
}
