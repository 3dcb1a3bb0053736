/*
 * Runs when the screen binds the audio service. It stores the service and a bound flag, refreshes
 * the seek bar, settles the shared playlist instance, performs the first list refresh once, and
 * updates the mode indicators.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection59873 implements ServiceConnection {
    final Audio59873 audio;

    AudioServiceConnection59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Publishes the service and refreshes the seek bar; a paused service also has its progress
     * display resumed.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Set before the refreshes below. onServiceDisconnected only clears it and keeps
        // audioService.
        audio.serviceBoundFlag = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            // Starts blinking only, and nothing in this connection stops it.
            audio.startBlinking();
        }
        if (!(audio.playlist == null || audio.audioService == null)) {
            Playlist p = audio.audioService.getPlaylist();
            // An empty service playlist is replaced by this screen's playlist. A playlist with the
            // same tracks is adopted, so the service and adapter share one instance. Any other
            // playlist is left unchanged.
            if (p == null || p.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                // Lets the pushed playlist take the service's state when it holds the track being
                // played.
                audio.audioService.notifyPlaylistChanged();
            } else if (audio.playlist.isSamePlaylist(p)) {
                audio.playlist = p;
                audio.audioService.notifyPlaylistChanged();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            // The initial scroll runs only after the playlist has been settled.
            if (audio.needsInitialScroll) {
                audio.refreshListAdapter(audio.getListView());
                // Cleared so that later reconnects do not refresh the list again.
                audio.needsInitialScroll = false;
            }
        }
        // Runs on every connect, also when the screen has no playlist.
        audio.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBoundFlag = false;
    }
}
