/*
 * Connection callbacks for Audio59865. On connect it stores the service, sets serviceConnected and
 * updates the seek bar. It calls pausePositionTimer when the service is paused. It then reconciles
 * the playlists and runs refreshList on the initial load. Last come the indicators and the cache
 * sync.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection59865 implements ServiceConnection {
  PlaybackServiceConnection59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder holding an AudioService, or the casts throw
    // ClassCastException.
    activity.audioService = (AudioService) ((ServiceBinder) service).getService();
    activity.serviceConnected = true;

    // Runs before the reconciliation, so the seek bar update sees this activity's own playlist,
    // not yet the service's.
    activity.updateSeekBar();
    if (activity.audioService.getState() == PlaybackState.Paused) {
      activity.pausePositionTimer();
    }

    if (activity.playlist != null && activity.audioService != null) {
      Playlist playlist = activity.audioService.getPlaylist();

      // An empty service adopts this activity's playlist. A non-empty one is kept, and only when
      // it matches does it replace the local copy, so that the adapter and service share one
      // instance.
      if (playlist == null || playlist.size() == 0) {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.notifyPlaylistChanged();
      } else {
        if (activity.playlist.isSamePlaylist(playlist)) {
          // Example: a reloaded copy with the same id and owner class is swapped for the service's
          // instance, which keeps its current index and play order.
          activity.playlist = playlist;
          activity.audioService.notifyPlaylistChanged();
          PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();

          if (listAdapter != null) {
            // activity.playlist was just set to the service's instance, so the adapter receives
            // that same object.
            listAdapter.setPlaylist(activity.playlist);
          }
        }
      }


      // List position and progress updates are restored only on the initial load.
      if (activity.initialLoad) {
        activity.refreshList(activity.getListView());
      }
    }

    // Indicators and cache sync run on every connection, even with no playlist.
    activity.refreshIndicators();
    activity.startCacheSync();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // audioService keeps its last reference. Only serviceConnected marks the binding as gone.
    activity.serviceConnected = false;
  }

  final Audio59865 activity;
}
