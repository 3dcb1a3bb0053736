/*
 * Connection callbacks for Audio59864, which offers some steps as static helpers that take the
 * activity. On connect it stores the service, sets serviceConnected, refreshes the seek bar and
 * starts blinking if the service is paused. It then reconciles the playlists, runs
 * bindListAdapterFor on the initial load, updates the indicators and starts the cache sync task.
 * Disconnect clears only serviceConnected.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection59864 implements ServiceConnection {

	final Audio59864	audio;

	PlaybackServiceConnection59864(Audio59864 audio) {
		this.audio = audio;
	}

	/**
	 * The service is stored before refreshSeekBar, which may read it.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceConnected = true;
		this.audio.refreshSeekBar();

		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio59864.startBlinking(this.audio);
		}

		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			// An empty service playlist takes ours. A matching one replaces ours, so the activity,
			// service and adapter share one instance. Any other playlist leaves both unchanged.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.notifyPlaylistChanged();
			} else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
				// Example: a reloaded copy with the same id and owner class is swapped for the
				// service's instance, which keeps the service's current index and play order.
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.notifyPlaylistChanged();
				PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			// Initial playlist setup runs only when a playlist exists.
			if (this.audio.initialLoad) {
				Audio59864.bindListAdapterFor(this.audio, this.audio.getListView());
			}
		}

		// Runs on every connection, whether or not a playlist is set.
		Audio59864.updateIndicators(this.audio);
		// Started last, once the service and playlist are settled.
		this.audio.startCacheSyncTask();
	}

	public void onServiceDisconnected(ComponentName className) {
		// audioService keeps its last reference after this.
		this.audio.serviceConnected = false;
	}

}
