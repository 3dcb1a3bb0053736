/*
 * Connection callbacks for Audio59866. On connect it writes audioService and serviceBound, updates
 * the seek bar and starts blinkTimer when the service is paused. It then reconciles the playlists
 * and calls updateListView while restoreSelection is set. Last, it sets the shuffle and repeat
 * indicators from the activity's modes and starts the cache update task. Disconnect only lowers
 * serviceBound.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the two playlists.
 */
final class PlayerServiceConnection59866
  implements ServiceConnection
{
  final Audio59866 audio;
  
  PlayerServiceConnection59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder, or this cast throws ClassCastException.
    this.audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.audio.serviceBound = true;
    // Runs before the reconciliation below, so the seek bar is updated while this activity still
    // holds its own playlist.
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlaybackState.Paused) {
      this.audio.blinkTimer.start();
    }
    // Skipped entirely when the activity has no playlist. The service then keeps whatever playlist
    // it holds, and updateListView does not run.
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      // If the service already holds a non-empty list with the same items, the activity takes the
      // service's instance so both share one object. If the items differ, neither list is
      // replaced.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // adopt the playlist the service is already playing
        if (this.audio.playlist.isSamePlaylist(localPlaylist))
        {
          // Example: the activity rebuilt a playlist with the same id and owner class as the one
          // the service plays. isSamePlaylist is true, so the service's instance, with its current
          // index and play order, replaces the rebuilt one.
          this.audio.playlist = localPlaylist;
          this.audio.audioService.notifyPlaylistChanged();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
          if (localPlaylistAdapter != null) {
            localPlaylistAdapter.setPlaylist(localPlaylist);
          }
        }
      }
      else
      {
        // An empty or absent service playlist is replaced by the activity's own.
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.notifyPlaylistChanged();
      }
      // Checked after the reconciliation, so updateListView works against whichever playlist both
      // sides now hold.
      if (this.audio.restoreSelection)
      {
        this.audio.updateListView(this.audio.getListView());
      }
    }
    // Runs on every connection, even with no playlist, after any playlist swap above.
    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    // Started last, once the service and playlist are settled.
    this.audio.startCacheUpdateTask();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is cleared; audioService keeps its last value.
    this.audio.serviceBound = false;
  }
}
