/*
 * Wires the playback service into an Audio59854 activity once binding completes. On connect it
 * stores the service and refreshes the seek bar and controls, and shows the paused look if needed.
 * It then reconciles the playlists of the activity and the service, and runs a pending auto-play
 * once. Disconnect only clears the bound flag.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio59854 activity;
    AudioServiceConnection(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService =
            (AudioService) ((ServiceBinder)service).getService();
        activity.audioServiceBound = true;
        activity.refreshSeekBar();
        activity.updatePlaybackControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            activity.showPausedState();
        }
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist playlist = activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's playlist. A non-empty one replaces
            // the activity's only when it is the same playlist.
            if (playlist == null || playlist.size() == 0) {
                // The service has no playlist yet, hand it the activity's one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setContinuePlaying(Audio59854.sEnabled);
            } else if (activity.playlist.isSamePlaylist(playlist)) {
                activity.playlist = playlist;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setContinuePlaying(Audio59854.sEnabled);
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // autoPlay is consumed here whichever playlist branch ran, including when the service
            // keeps a different non-empty playlist. Resetting it stops a later reconnect from
            // starting playback again.
            if (activity.autoPlay) {
                activity.playFirstTrack();
                activity.autoPlay = false;
            }
        }
        // Called a second time because the playlist may have been handed over or replaced above.
        activity.updatePlaybackControls();
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The audioService field keeps its last reference; only the flag changes.
        activity.audioServiceBound = false;
    }

}
