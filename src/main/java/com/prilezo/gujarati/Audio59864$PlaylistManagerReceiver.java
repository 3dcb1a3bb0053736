/*
 * Reacts to playlist-manager broadcasts for this activity. LOADED and EXPANDED take the manager's
 * current playlist, reapply the stored repeat and playlist modes, hand it to the audio service and
 * rebind the list. NOT_LOADED asks for an expansion, whose EXPANDED or ERROR broadcast later hides
 * the progress indicator. The receiver works directly on the fields of the activity given to its
 * constructor.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59864$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio59864 activity;

   public Audio59864$PlaylistManagerReceiver(Audio59864 audio) {
      this.activity = audio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Computed before the playlist is replaced: the service may take the new list only when
         // it has none or is playing the activity's old one.
         boolean allowPlayingToUpdate = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist loaded = Audio59864_PlaylistManager.getCurrentPlaylist();
         if(loaded != null) {
            this.activity.playlist = loaded;
            // The stored modes override whatever modes the loaded playlist carried.
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            // Copies the service's current track and state into the new list when it is the same
            // playlist, so playback position survives the reload.
            Audio59864.transferPlaylistState(this.activity, this.activity.playlist);
            Audio59864.bindListAdapterFor(this.activity, this.activity.getListView());
            Audio59864.updateIndicators(this.activity);
            // Only a loaded playlist is saved here; an expansion asks the manager to save on its
            // own through SAVE_AFTER_EXPANDING.
            this.activity.savePlaylist();
            if(allowPlayingToUpdate) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            Audio59864 audio = this.activity;
            Audio59864.isStateLoggingEnabled();
            this.activity.refreshSeekBar();
            Audio59864 audio1 = this.activity;
            Audio59864.isPositionLoggingEnabled();
            // A reload while paused restarts the blinking that the rebuilt controls would
            // otherwise lack.
            if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
               Audio59864.startBlinking(this.activity);
            }

            Audio59864 audio2 = this.activity;
            Audio59864.isCacheLoggingEnabled();
         }
      } else if("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // Expanding sends the manager's EXPAND request and shows the progress indicator until
         // EXPANDED or an expansion error arrives.
         this.activity.expandPlaylist();
      } else if("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         boolean allowPlayingToUpdate = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
         RepeatMode repeatMode = this.activity.getRepeatMode();
         PlaylistMode playlistMode = this.activity.getPlaylistMode();
         Playlist expanded = Audio59864_PlaylistManager.getCurrentPlaylist();
         if(expanded != null) {
            this.activity.playlist = expanded;
            this.activity.playlist.setRepeatMode(repeatMode);
            this.activity.playlist.setPlaylistMode(playlistMode);
            Audio59864.transferPlaylistState(this.activity, this.activity.playlist);
            Audio59864.bindListAdapterFor(this.activity, this.activity.getListView());
            Audio59864.updateIndicators(this.activity);
            if(allowPlayingToUpdate) {
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.notifyPlaylistChanged();
            }

            Audio59864 audio = this.activity;
            Audio59864.isCacheLoggingEnabled();
         }

         // Hidden even when no expanded playlist is available, so the indicator never stays on.
         this.activity.hideProgressIndicator();
      } else if(!"com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusString = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
         if(statusString != null) {
            // valueOf throws on a status name that is not a PlaylistStatus constant.
            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
            switch(status) {
            // Only an expansion failure ends the progress shown by expandPlaylist; other errors
            // leave the indicator as it is.
            case ERROR_EXPANDING:
               this.activity.hideProgressIndicator();
               break;
            default:
               break;
            }
         }
      }

   }
}
