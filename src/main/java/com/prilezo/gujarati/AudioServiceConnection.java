package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service and syncs playlists between activity and service. Playback starts
 * when autoPlay is set.
 */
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
        activity.onAudioServiceBound();
        Audio59854.access$3900();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio59854.access$6400(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist playlist = activity.audioService.getPlaylist();
            // An empty service playlist takes the activity's playlist. A non-empty one replaces
            // the activity's only when shouldReplaceWith says so.
            if (playlist == null || playlist.size() == 0) {
                // The service has no playlist yet, hand it the activity's one
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setTag(Audio59854.access$4600());
            } else if (activity.playlist.shouldReplaceWith(playlist)) {
                // The activity adopts the service's playlist object, and the adapter is switched
                // below to match.
                activity.playlist = playlist;
                activity.audioService.preparePlaylist();
                activity.audioService.setTag(Audio59854.access$4600());
                Audio59854.access$4600();
                final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio59854.access$4600();

            // autoPlay acts only when the activity has a playlist.
            if (activity.autoPlay) {
                Audio59854.access$7200(activity);
                Audio59854.access$7300(activity);
            }
        }
        Audio59854.access$6700(activity);
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes; audioService keeps its last value.
        activity.audioServiceBound = false;
    }

}
