/*
 * Reacts to the playlist manager service's results for this screen. A loaded or expanded playlist
 * is read from the manager's static current playlist and given the modes from the preferences. It
 * is then synced to the audio service and shown in the list; a loaded one is also saved back. A
 * failed load calls expandPlaylist(), whose result arrives here as an expanded or error broadcast,
 * so load and expand form a chain. An expansion result of either kind ends by hiding the refresh
 * progress.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59873$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio59873 audio;

    public Audio59873$PlaylistManagerReceiver(Audio59873 theAudio) {
        super();
        audio = theAudio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before audio.playlist is replaced. The service is given the new
            // playlist only if it has none, or if its playlist matches the one being replaced, so
            // a service playing another list is not switched over.
            boolean updatePlaylist = false;

            if (audio.audioService != null) {
                Playlist audioPlaylist = audio.audioService.getPlaylist();
                if ((audioPlaylist == null) || audioPlaylist.isSamePlaylist(audio.playlist)) {
                    updatePlaylist = true;
                }
            }

            // The modes are read before the swap. When no preferences object is returned,
            // getRepeatMode and getPlaylistMode fall back to the outgoing playlist's values.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();

            // The manager hands its result over through a static slot rather than the intent. A
            // null result leaves the screen and the service unchanged.
            Playlist newPlaylist = Audio59873_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // But retain the current playlist modes
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist moves the service's current track index and playback state
                // onto the new playlist, then installs it on the service. That happens before the
                // list is redrawn.
                audio.syncServicePlaylist(audio.playlist);

                audio.refreshListAdapter(audio.getListView());
                audio.updateModeIndicators();

                // Save it to persistent storage
                audio.savePlaylist();

                // Rebind the new playlist to the service if it's being used
                if (updatePlaylist) {
                    // updatePlaylist can only be true if audioService was non-null at the check
                    // above. This dereference depends on the service not having been cleared since
                    // then.
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.notifyPlaylistChanged();
                }

                audio.updateSeekBar();

                // If the user has paused the player, blink the current time
                if ((audio.audioService != null)
                    && audio.isServicePlayingPlaylist()
                    && (audio.audioService.getState() == PlaybackState.Paused)) {
                    audio.startBlinking();
                }
            }
        }
        else if ("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist was not loaded, so expand it
            audio.expandPlaylist();
        }
        else if ("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a loaded playlist, checked against the playlist in place before the
            // swap. This branch does not save; the manager saves after expanding.
            boolean updatePlaylist = false;

            if (audio.audioService != null) {
                Playlist audioPlaylist = audio.audioService.getPlaylist();
                if ((audioPlaylist == null) || audioPlaylist.isSamePlaylist(audio.playlist)) {
                    updatePlaylist = true;
                }
            }

            RepeatMode repeatMode = audio.getRepeatMode();
            PlaylistMode playlistMode = audio.getPlaylistMode();

            Playlist newPlaylist = Audio59873_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // But retain the current playlist modes
                audio.playlist = newPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlaylistMode(playlistMode);

                audio.syncServicePlaylist(audio.playlist);

                audio.refreshListAdapter(audio.getListView());
                audio.updateModeIndicators();

                // Rebind the new playlist to the service if it's being used
                if (updatePlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.notifyPlaylistChanged();
                }
            }

            // This runs even when the manager has no playlist, so the progress indicator never
            // outlives an expansion result.
            audio.hideRefreshProgress();
        }
        else if ("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved
        }
        else if ("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusExtra = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
            if (statusExtra != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. ERROR_EXPANDING is the only status with any effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);

                switch (status) {
                    case ERROR_EXPANDING:
                        // If there was any problem expanding the playlist,
                        // stop the progress animation
                        audio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    } // onReceive
} // PlaylistManagerReceiver
