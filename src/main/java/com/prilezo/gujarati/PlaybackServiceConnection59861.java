/*
 * Connection callbacks for Audio59861. On connect it writes audioService and serviceBound and
 * updates the seek bar. It starts blinkTimer when the service is paused. It then reconciles the
 * playlists, runs restoreListPosition on the first load, sets the shuffle and repeat icons from
 * the activity's modes, and starts the cache sync task. Disconnect touches only serviceBound.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service, then brings its playlist and this screen's into line before the
 * controls update.
 */
final class PlaybackServiceConnection59861 implements ServiceConnection {
    final Audio59861 activity;
    
    PlaybackServiceConnection59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onServiceConnected(final ComponentName component, final IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
        // ClassCastException.
        this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.activity.serviceBound = true;
        // The seek bar is updated before the playlists are reconciled, so at that point this
        // screen still holds its own playlist.
        this.activity.updateSeekBar();
        // A service that is already paused keeps its track durations on reconnect.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.blinkTimer.start();
        }
        if (this.activity.playlist != null && this.activity.audioService != null) {
            final Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist wins, and this screen adopts it when it is the same. An
            // empty or null one is replaced with this screen's playlist.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(playlist)) {
                    // Example: this screen rebuilt a playlist with the same id and owner class as
                    // the one the service is playing. isSamePlaylist is true, so the service's
                    // instance, with its current index, play order and state, replaces the rebuilt
                    // one.
                    this.activity.playlist = playlist;
                    // Called only when the instance was swapped. When the ids or owners differ,
                    // both playlists stay untouched and nothing is notified.
                    this.activity.audioService.notifyPlaylistChanged();
                    // The adapter is switched as well, so the list shows what the service plays.
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                // Example: a freshly started service whose playlist is null or has zero items
                // receives this screen's playlist, and is then notified of the change.
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.notifyPlaylistChanged();
            }
            // The initial seek and autoplay run only on the first load, after the playlists agree.
            if (this.activity.initialLoad) {
                // Runs after the if and else above, so the list position is restored against
                // whichever playlist both sides now hold.
                this.activity.restoreListPosition(this.activity.getListView());
            }
        }
        // Runs even without a playlist, so the controls always reflect the newly bound service.
        this.activity.updateShuffleIcon(this.activity.getPlaylistMode());
        this.activity.updateRepeatIcon(this.activity.getRepeatMode());
        // Started last, once the service, playlist and icons are settled.
        this.activity.startCacheSyncTask();
    }
    
    /**
     * audioService stays set after a disconnect. Only serviceBound marks it as gone.
     */
    public void onServiceDisconnected(final ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
