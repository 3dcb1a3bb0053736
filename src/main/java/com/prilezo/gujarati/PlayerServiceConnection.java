/*
 * Syncs the activity with the playback service when it binds. On connect it stores the service,
 * refreshes the seek bar and the controls, and shows the paused state when needed. It then
 * reconciles playlists: a matching non-empty service playlist replaces the activity's copy, and a
 * missing or empty one is replaced by the activity's playlist. The controls are updated again at
 * the end so they match the reconciled playlist.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
    final Audio59849 activity;

    PlayerServiceConnection(final Audio59849 startActivity) { this.activity = startActivity; }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service)
    {
        this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
        this.activity.playbackBound = true;

        // Show the service's track on the seek bar
        this.activity.refreshSeekBar();

        this.activity.updatePlaybackControls();

        if (this.activity.audioService.getState() == PlaybackState.Paused)
        {
            this.activity.showPausedState();
        }

        final Playlist tempPlaylist;

        if (this.activity.playlist != null && this.activity.audioService != null) {
            // When the service holds a different non-empty playlist, neither side is changed.
            if ((tempPlaylist = this.activity.audioService.getPlaylist()) != null && tempPlaylist.size() != 0) {
                // The service is already playing a playlist.

                if (this.activity.playlist.isSamePlaylist(tempPlaylist)) {
                    // Adopting the service's instance makes the activity, the service and the
                    // adapter share one Playlist object.
                    this.activity.playlist = tempPlaylist;
                    this.activity.audioService.notifyPlaylistChanged();
                    this.activity.audioService.setContinuePlaying(Audio59849.currentSelection());

                    Audio59849.currentSelection();

                    final PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(tempPlaylist);
                    }
                }
            }
            else {
                // The service is not already playing a playlist.

                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
                this.activity.audioService.setContinuePlaying(Audio59849.currentSelection());
            }

            Audio59849.currentSelection();
        }

        // Updates the playback controls.

        this.activity.updatePlaybackControls();
    }

    @Override
    public void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        this.activity.playbackBound = false;
    }
}
