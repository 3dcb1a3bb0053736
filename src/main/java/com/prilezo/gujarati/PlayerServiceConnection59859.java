/*
 * Connection callbacks for Audio59859. On connect it stores the service, sets serviceConnected,
 * updates the seek bar and starts blinking if the service is paused. It then reconciles the
 * playlists, runs refreshListAdapter when autoPlayOnStart is set, and updates the mode icons.
 * Disconnect clears only serviceConnected, so audioService keeps its last reference.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection59859 implements ServiceConnection {

	final Audio59859	audio;

	PlayerServiceConnection59859(Audio59859 audio) {
		this.audio = audio;
	}

	/**
	 * The service is stored before updateSeekBar, which reads it.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceConnected = true;
		this.audio.updateSeekBar();

		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			this.audio.startBlinking();
		}

		// Without a local playlist, neither the reconciliation nor refreshListAdapter runs. The
		// icons below still update.
		if (this.audio.playlist != null) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			// An empty service playlist takes ours. A matching one replaces ours, so the activity,
			// service and adapter share one instance. Any other playlist leaves both unchanged.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.notifyPlaylistChanged();
			} else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
				// Example: a reloaded copy with the same id and owner class is swapped for the
				// service's instance, which keeps its current index and play order.
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.notifyPlaylistChanged();
				PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// The first binding of a fresh start may start track 0 (see refreshListAdapter).
			if (this.audio.autoPlayOnStart) {
				this.audio.refreshListAdapter(this.audio.getListView());
			}
		}

		// Runs on every connection, with or without a playlist.
		this.audio.updateModeIcons();
	}

	public void onServiceDisconnected(ComponentName className) {
		this.audio.serviceConnected = false;
	}

}
