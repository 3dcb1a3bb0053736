package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio59868 to the player service and reconciles the two playlists.
 */
final class PlayerServiceConnection22
  implements ServiceConnection
{
  final Audio59868 audio;
  
  PlayerServiceConnection22(Audio59868 paramAudio59868)
  {
    this.audio = paramAudio59868;
  }
  
  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder, or this cast throws.
    this.audio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    Audio59868.access$3900();
    if (this.audio.audioService.getState() == PlaybackState.Paused) {
      Audio59868.access$6400(this.audio);
    }
    if ((this.audio.playlist != null) && (this.audio.audioService != null))
    {
      Playlist localPlaylist = this.audio.audioService.getPlaylist();
      // The activity takes the service's non-empty list only when the items match; otherwise
      // neither list is replaced.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // adopt the playlist the service is already playing
        if (this.audio.playlist.hasSameItems(localPlaylist))
        {
          this.audio.playlist = localPlaylist;
          this.audio.audioService.onPlaylistChanged();
          this.audio.audioService.setOwner(Audio59868.access$4600());
          Audio59868.access$4600();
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
        this.audio.audioService.onPlaylistChanged();
        this.audio.audioService.setOwner(Audio59868.access$4600());
      }
      Audio59868.access$4600();
      // access$7200 and access$7300 run only when pendingSync is set.
      if (this.audio.pendingSync)
      {
        Audio59868.access$7200(this.audio);
        Audio59868.access$7300(this.audio);
      }
    }
    Audio59868.access$6700(this.audio);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is cleared; audioService keeps its last value.
    this.audio.serviceBound = false;
  }
}
