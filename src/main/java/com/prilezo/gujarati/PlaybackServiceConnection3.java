package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {

	final Audio59864	audio;

	PlaybackServiceConnection3(Audio59864 audio) {
		this.audio = audio;
	}

	/**
	 * The service is stored before refreshSeekBar, which may read it.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.audio.serviceConnected = true;
		this.audio.refreshSeekBar();
		Audio59864.logDebug();

		if (this.audio.audioService.getState() == PlaybackState.Paused) {
			this.audio.updateIconPlayVisibility();
		}

		if (this.audio.playlist != null && this.audio.audioService != null) {
			Playlist servicePlaylist = this.audio.audioService.getPlaylist();
			// An empty service playlist takes ours. A matching one replaces ours, so the activity,
			// service and adapter share one instance. Any other playlist leaves both unchanged.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.audio.audioService.setPlaylist(this.audio.playlist);
				this.audio.audioService.refresh();
				this.audio.audioService.setPlayMode(Audio59864.getPlayMode());
			} else if (this.audio.playlist.matches(servicePlaylist)) {
				this.audio.playlist = servicePlaylist;
				this.audio.audioService.refresh();
				this.audio.audioService.setPlayMode(Audio59864.getPlayMode());
				Audio59864.getPlayMode();
				PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}

			Audio59864.getPlayMode();
			// Initial playlist setup runs only when a playlist exists.
			if (this.audio.initialLoad) {
				this.audio.prepareInitialPlaylist();
				this.audio.initPlaylist();
			}
		}

		// Runs on every connection, whether or not a playlist is set.
		this.audio.verifyCacheService();
	}

	public void onServiceDisconnected(ComponentName className) {
		this.audio.serviceConnected = false;
	}

}
