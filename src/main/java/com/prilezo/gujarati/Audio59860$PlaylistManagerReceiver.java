package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Processes broadcasts sent by the playlist manager.
 */
public class Audio59860$PlaylistManagerReceiver extends BroadcastReceiver {
  
  final Audio59860 activity;
  
  public Audio59860$PlaylistManagerReceiver(Audio59860 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    
    String action = intent.getAction();
    
    if ("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before activity.playlist is replaced, because it compares the service against the
      // old playlist. A service with no playlist counts as the same.
      boolean isSamePlaylist = 
          activity.audioService!=null && (activity.audioService.getPlaylist()==null || 
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      // load the saved playlist state
      RepeatMode repeatMode = activity.getRepeatMode();
      // The stored modes are applied to the loaded playlist, overriding whatever it was saved
      // with.
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist newPlaylist = Audio59860_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        
        Audio59860.syncServicePlaylist(activity, activity.playlist);
        Audio59860.refreshListView(activity, activity.getListView());
        Audio59860.refreshIndicators(activity);

        // save the playlist
        activity.savePlaylist();

        // sync service
        if (isSamePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
        
        // show the play and pause buttons
        activity.updateSeekBar();
        
        // A paused track makes the current time blink, so the timer is started.
        if (activity.audioService  != null && activity.isPlaylistActive() && activity.audioService.getState()==PlaybackState.Paused) {
          Audio59860.startBlinking(activity);
        }
      }
    }
    
    else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // expand the playlist
      activity.expandPlaylist();
    }
    
    else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // If the service is playing the current playlist, we want to keep the
      // same playlist to maintain the current playback position.
      boolean isSamePlaylist = 
          activity.audioService!=null && (activity.audioService.getPlaylist()==null || 
          activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
      
      RepeatMode repeatMode = activity.getRepeatMode();
      PlaylistMode playlistMode = activity.getPlaylistMode();
      Playlist newPlaylist = Audio59860_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null) {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playlistMode);
        
        Audio59860.syncServicePlaylist(activity, activity.playlist);
        Audio59860.refreshListView(activity, activity.getListView());
        Audio59860.refreshIndicators(activity);
          
        // the playlist is not saved here since it has just been expanded
        
        // sync service
        if (isSamePlaylist) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.notifyPlaylistChanged();
        }
      }
      // The spinner is removed even when no playlist came back.
      activity.hideRefreshProgress();
    }
    
    else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // nothing to do
    }
    
    else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.ERROR".equals(action)) {
      // decide what action to take after an error has occurred
      String statusString = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
      if (statusString!=null) {
        // valueOf throws on an unknown status. Only ERROR_EXPANDING changes anything here.
        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
        switch (status) {
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            break;
          default:
            break;
        }
      }
    }
  }
  
}
