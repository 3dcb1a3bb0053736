/*
 * Runs when the screen binds the audio service. It stores the service, refreshes the seek bar and
 * blinking, and settles which playlist instance both sides share. It shows the playlist once on
 * the first load, then updates the mode indicators and starts the cache status task.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the two playlists.
 */
final class AudioServiceConnection59869 implements ServiceConnection {
    final Audio59869 activity;

    AudioServiceConnection59869(Audio59869 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Either cast throws if the binder is not a ServiceBinder wrapping an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            // Started on every connect that finds the service paused.
            this.activity.blinkTimer.start();
        }

        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted when the activity's playlist can be replaced
            // by it, and the adapter is repointed to it. If it cannot be replaced, neither side
            // changes.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                    this.activity.playlist = servicePlaylist;
                    // The adopted playlist takes the service's playback state when its current
                    // item is the track being played.
                    this.activity.audioService.notifyPlaylistChanged();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // An empty or missing service playlist is filled from the activity's playlist.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // The same applies to the pushed playlist, and a stopped service leaves its state
                // untouched.
                this.activity.audioService.notifyPlaylistChanged();
            }

            // These two steps run only on the first load.
            if (this.activity.firstLoad) {
                Audio59869.showPlaylist(this.activity, this.activity.getListView());
                // Cleared after the first run, so later reconnects skip showPlaylist.
                this.activity.firstLoad = false;
            }
        }

        // These run on every connect, also when the screen has no playlist.
        Audio59869.updateModeIndicators(this.activity);
        this.activity.startCacheStatusTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so check serviceBound before relying on the service.
        this.activity.serviceBound = false;
    }
}
