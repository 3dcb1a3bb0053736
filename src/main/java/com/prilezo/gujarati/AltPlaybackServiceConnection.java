package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlaybackServiceConnection implements ServiceConnection {
    AltPlaybackServiceConnection(Audio59872 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // A binder that is not a ServiceBinder makes this cast throw ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.connected = true;
        audio.updatePlayerViews();
        Audio59872.access$3900();
        if(audio.audioService.getState() == PlaybackState.Paused)
            Audio59872.access$6400(audio);
        if(audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when its source matches ours. A
            // different source leaves both playlists as they are.
            if(playlist != null && playlist.size() != 0) {
                if(audio.playlist.hasSameSource(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setNextAction(Audio59872.getNextServiceAction());
                    Audio59872.getNextServiceAction();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if(playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                // An absent or empty service playlist receives ours.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setNextAction(Audio59872.getNextServiceAction());
            }
            Audio59872.getNextServiceAction();
            // Runs only when a playlist exists. Nothing shown here resets needsInitialSync.
            if(audio.needsInitialSync) {
                Audio59872.access$7200(audio);
                Audio59872.access$7300(audio);
            }
        }
        Audio59872.access$6700(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag drops; audioService still holds the last reference.
        audio.connected = false;
    }

    final Audio59872 audio;
}
