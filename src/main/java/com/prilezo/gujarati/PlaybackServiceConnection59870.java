/*
 * Connection callbacks for Audio59870. On connect it stores the service, sets connected, updates
 * the player views and starts blinkTimer when the service is paused. It then reconciles the two
 * playlists and runs restoreListState while needsInitialSync is set. Unlike the other connection
 * classes here, it updates no mode indicators and starts no background task.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection59870 implements ServiceConnection {
    PlaybackServiceConnection59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder; any other type throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.connected = true;
        // Runs before the reconciliation below, so the views are drawn from this activity's own
        // playlist, not yet the service's.
        audio.updatePlayerViews();
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.blinkTimer.start();
        // Skipped when the activity has no playlist. The service then keeps whatever it holds, and
        // no list state is restored.
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if it has the same source as ours. A
            // different source leaves both playlists unchanged.
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.isSamePlaylist(playlist)) {
                    // Example: a reloaded copy with the same id and owner class is swapped for the
                    // service's instance, keeping the service's current index and play order.
                    audio.playlist = playlist;
                    audio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // An absent or empty service playlist is replaced by ours.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
            }
            // Runs only when a playlist is present. restoreListState clears needsInitialSync.
            if(audio.needsInitialSync) {
                audio.restoreListState(audio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.connected = false;
    }

    /**
     * The activity whose fields the callbacks write.
     */
    final Audio59870 audio;
}
