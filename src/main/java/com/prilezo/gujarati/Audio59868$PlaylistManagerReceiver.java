/*
 * Receives the playlist manager's broadcasts and installs the resulting playlist on the Audio59868
 * screen. For a loaded or expanded list, it takes the list from the manager's static slot and
 * applies the stored shuffle and repeat modes. It then hands the list to the service, rebinds the
 * rows and updates the indicators. A list that could not be loaded starts an expansion, and
 * expansion results or errors end the refresh progress.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59868$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio59868 audio;

    public Audio59868$PlaylistManagerReceiver(Audio59868 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AudioService service = this.audio.audioService;

        if ("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // check if the audio service is using the activity's playlist: if so,
            // keep it on the new playlist afterwards
            boolean shouldSyncWithService = 
                service != null &&
                (service.getPlaylist() != null ? service.getPlaylist().isSamePlaylist(this.audio.playlist) : true);

            // The stored modes are read first so that they override whatever the new list carries.
            RepeatMode repeatMode = this.audio.getRepeatMode();
            PlaylistMode shuffleMode = this.audio.getPlaylistMode();

            Playlist expanderList = null;                
            // The manager leaves the list in a static slot. A null there means nothing was
            // produced, and the screen is left unchanged.
            expanderList = Audio59868_PlaylistManager.getCurrentPlaylist();

            if (expanderList != null) {
                this.audio.playlist = expanderList;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlaylistMode(shuffleMode);

                // syncServicePlaylist keeps the service's current track selected in the new list.
                this.audio.syncServicePlaylist(this.audio.playlist);
                    
                this.audio.refreshListAdapter(this.audio.getListView());

                // update indicators in case preferences were used to
                // restore them
                this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                this.audio.updateRepeatIndicator(this.audio.getRepeatMode());

                // Only a loaded list is saved back here; the expansion was already asked to save
                // itself through SAVE_AFTER_EXPANDING.
                this.audio.savePlaylist();

                // The service's list is replaced only when it was playing the old list, so a
                // different list that the service plays is left alone.
                if (shouldSyncWithService) {
                    // keep in sync
                    service.setPlaylist(this.audio.playlist);
                    service.notifyPlaylistChanged();
                }
                    
                this.audio.updateSeekBar(); // total time and current time
                // Paused playback needs the blink started again after the reload.
                if (service != null && audio.isPlayingCurrentPlaylist()) {
                    PlaybackState state = service.getState();
                    if (state == PlaybackState.Paused) {
                        audio.startBlinking();
                    }
                }
            }
        }
        else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved list could be loaded, the list is rebuilt by an expansion, whose
            // result arrives as PLAYLIST_EXPANDED.
            this.audio.expandPlaylist();
        }
        else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // check if the audio service is using the activity's playlist: if so,
            // keep it on the new playlist afterwards
            boolean shouldSyncWithService = 
                service != null &&
                (service.getPlaylist() != null ? service.getPlaylist().isSamePlaylist(this.audio.playlist) : true);

            RepeatMode repeatMode = this.audio.getRepeatMode();
            PlaylistMode shuffleMode = this.audio.getPlaylistMode();

            Playlist expanderList = null;
            expanderList = Audio59868_PlaylistManager.getCurrentPlaylist();
            if (expanderList != null) {
                this.audio.playlist = expanderList;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlaylistMode(shuffleMode);

                this.audio.syncServicePlaylist(this.audio.playlist);
                    
                this.audio.refreshListAdapter(this.audio.getListView());

                // update indicators in case preferences were used to
                // restore them
                this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                this.audio.updateRepeatIndicator(this.audio.getRepeatMode());

                if (shouldSyncWithService) {
                    // keep in sync
                    service.setPlaylist(this.audio.playlist);
                    service.notifyPlaylistChanged();
                }
            }
            // Progress is hidden whether or not a list came back, which ends the refresh started
            // by expandPlaylist.
            this.audio.hideRefreshProgress();
        }
        else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.ERROR".equals(action)) {
            String errorStatus = 
                intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // The status extra must be a PlaylistStatus constant name, or valueOf throws. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = 
                    PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                case ERROR_EXPANDING:
                    this.audio.hideRefreshProgress();
                    break;
                default:
                    // do nothing
                    break;
                }
            }
        }
    }
}
