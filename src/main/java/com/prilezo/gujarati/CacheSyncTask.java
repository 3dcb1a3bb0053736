/*
 * Runs off the UI thread and walks the playlist once, fixing each entry's cache record. It clears
 * stale downloaded flags and restarts queued downloads. When an audio service exists, it also
 * moves PLAYING, STREAMING and PAUSED statuses onto the player's current item. It returns a
 * Boolean, and onPostExecute uses that Boolean to decide whether to refresh the list adapter.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the cache files and the player
final class CacheSyncTask extends AsyncTask {
    CacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service nothing is checked, and the result is false, so no
        // refresh follows.
        if(audio.playlist != null && audio.cacheService != null) {
            boolean canRead = CachePreferences.isCacheEnabled();
            boolean canWrite = CachePreferences.isAutoCacheEnabled();
            if(audio.audioService != null) {
                // Player state only counts when the service holds this same playlist; otherwise
                // currentItem is the empty item and the status block further down is skipped.
                boolean isCurrentPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                changed = false;
                // The count is read once, and the loop stops as soon as the task is cancelled;
                // records changed before that stay changed.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null) {
                        String s = audioitem.getUri();
                        boolean isCurrentItem = audioitem.isSameTrack(currentItem);
                        if(audio.cacheService.contains(s)) {
                            CacheItem cacheitem = audio.cacheService.getItem(s);
                            // A cached flag is dropped unless reading is allowed and isCached
                            // holds for this URL.
                            if(cacheitem.isDownloaded() && !(canRead && Audio59870.isCached(audio, s))) {
                                audio.cacheService.setDownloaded(s, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getStatus();
                            // With auto-caching on, a QUEUED entry is restarted only for
                            // downloadable, non-local tracks. A PLAYING or STREAMING status on
                            // anything but the player's current item is reset to STOPPED.
                            if(canWrite && cachestate == CacheState.QUEUED) {
                                if(audioitem.isDownloadable() && !audioitem.getTrackType().isLocal())
                                    audio.cacheService.startDownload(audioitem.getUri(), false, false);
                            } else if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
                                audio.cacheService.setStatus(s, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Runs after the reset above and sets STREAMING, PLAYING or PAUSED on the
                        // current item. changed is set even if that status was already stored.
                        // When the player is neither playing nor paused, the status is left as it
                        // was.
                        if(isCurrentPlaylist && isCurrentItem) {
                            if(audio.audioService.isPlaying()) {
                                if(audio.audioService.isStreaming()) {
                                    audio.cacheService.setStatus(s, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.cacheService.setStatus(s, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(s, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the downloaded flags are checked; statuses are not
                // touched.
                int count = audio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null) {
                        String s = audioitem.getUri();
                        if(audio.cacheService.contains(s) && audio.cacheService.getItem(s).isDownloaded()
                                && !(canRead && Audio59870.isCached(audio, s))) {
                            audio.cacheService.setDownloaded(s, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if(audio.playlist != null) {
                AudioCacheService audiocacheservice = audio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // Runs on the UI thread; a cancelled task or a false result leaves the list as it is.
        if(!isCancelled() && result) {
            BaseAdapter baseadapter = (BaseAdapter)audio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute(), since doInBackground dereferences it without a null
     * check.
     */
    Audio59870 audio;
}
