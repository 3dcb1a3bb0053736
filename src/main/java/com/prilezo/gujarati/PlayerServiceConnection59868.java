/*
 * Connection callbacks for Audio59868. On connect it writes audioService and serviceBound, updates
 * the seek bar and starts blinking when the service is paused. It then reconciles the playlists
 * and calls refreshListAdapter while pendingSync is set. Last, it sets the shuffle and repeat
 * indicators from the activity's modes and starts the cache status task. Disconnect only lowers
 * serviceBound.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio59868 to the player service and reconciles the two playlists.
 */
final class PlayerServiceConnection59868
  implements ServiceConnection
{
  final Audio59868 audio;
  
  PlayerServiceConnection59868(Audio59868 paramAudio59868)
  {
    this.audio = paramAudio59868;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder, or this cast throws.
    this.audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.audio.serviceBound = true;
    // Runs before the reconciliation below, so the seek bar is updated while this activity still
    // holds its own playlist.
    this.audio.updateSeekBar();
    if (this.audio.audioService.getState() == PlaybackState.Paused) {
      this.audio.startBlinking();
    }
    // Skipped entirely when the activity has no playlist. The service then keeps whatever it
    // holds, and refreshListAdapter does not run.
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      // The activity takes the service's non-empty list only when the items match; otherwise
      // neither list is replaced.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // adopt the playlist the service is already playing
        if (this.audio.playlist.isSamePlaylist(localPlaylist))
        {
          // Example: a rebuilt playlist with the same id and owner class as the service's is
          // swapped for the service's instance, with its current index, play order and state.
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
        // Example: a freshly started service with a null or zero-size playlist receives this
        // activity's playlist, then is notified.
        this.audio.audioService.notifyPlaylistChanged();
      }
      // refreshListAdapter runs only when pendingSync is set.
      if (this.audio.pendingSync)
      {
        this.audio.refreshListAdapter(this.audio.getListView());
      }
    }
    // Runs on every connection, even with no playlist, after any playlist swap above.
    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
    // Started last, once the service and playlist are settled.
    this.audio.startCacheStatusTask();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is cleared; audioService keeps its last value.
    this.audio.serviceBound = false;
  }
}
