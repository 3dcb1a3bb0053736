/*
 * Connection callbacks for Audio59872. On connect it stores the service, sets connected, updates
 * the seek bar and starts blinkTimer when the service is paused. It then reconciles the playlists
 * and runs restoreListState while needsInitialSync is set. After that it refreshes the shuffle and
 * repeat indicators and starts the cleanup task. Disconnect only lowers the flag.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection59872 implements ServiceConnection {
    PlaybackServiceConnection59872(Audio59872 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.connected = true;
        // Runs before the reconciliation, so it sees this activity's own playlist, not yet the
        // service's.
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.blinkTimer.start();
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when its source matches ours. A
            // different source leaves both playlists as they are.
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.isSamePlaylist(playlist)) {
                    // Example: a reloaded copy with the same id and owner class is replaced by the
                    // service's instance, with its current index and play order.
                    audio.playlist = playlist;
                    audio.audioService.notifyPlaylistChanged();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // An absent or empty service playlist receives ours.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.notifyPlaylistChanged();
            }
            // Runs only when a playlist exists. restoreListState clears needsInitialSync.
            if(audio.needsInitialSync) {
                // Runs after the reconciliation, so the list state is restored against the
                // playlist both sides now share.
                audio.restoreListState(audio.getListView());
            }
        }
        // Indicators refresh on every connection, even with no playlist, and only after any
        // playlist swap above.
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
        // Started last, once the service and playlist are settled.
        audio.startCleanupTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag drops; audioService still holds the last reference.
        audio.connected = false;
    }

    final Audio59872 audio;
}
