/*
 * Runs when the screen binds the audio service. It records the service, refreshes the seek bar and
 * blinking, and reconciles the service's playlist with the screen's so both share one instance. It
 * may refresh the list on the first binding, then updates the indicators and starts the cache
 * status task.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service, then brings its playlist and this screen's into line before the
 * indicators update.
 */
final class AudioServiceConnection59860 implements ServiceConnection {
    final Audio59860 activity;
    
    AudioServiceConnection59860(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onServiceConnected(final ComponentName component, final IBinder binder) {
        // Either cast throws if the binder is not a ServiceBinder wrapping an AudioService.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // A service that is already paused makes the current time blink.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio59860.startBlinking(this.activity);
        }
        if (this.activity.playlist != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // An empty service playlist takes this screen's. The same playlist from the service
            // replaces this screen's, so the screen, service and adapter share one instance.
            if (playlist == null || playlist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                // The pushed playlist takes the service's state only when its current item is the
                // track being played.
                this.activity.audioService.notifyPlaylistChanged();
            }
            else if (this.activity.playlist.isSamePlaylist(playlist)) {
                // A non-empty service playlist that isSamePlaylist rejects leaves both playlists
                // as they are.
                this.activity.playlist = playlist;
                this.activity.audioService.notifyPlaylistChanged();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            // The first binding of a fresh start may play track 0 (see updateListView).
            if (this.activity.needsInitialSync) {
                Audio59860.refreshListView(this.activity, this.activity.getListView());
            }
        }
        // Runs on every connect, also when the screen has no playlist.
        Audio59860.refreshIndicators(this.activity);
        this.activity.startCacheStatusTask();
    }
    
    public void onServiceDisconnected(final ComponentName componentName) {
        // audioService keeps its last reference, so check serviceBound before using it.
        this.activity.serviceBound = false;
    }
}
