/*
 * Applies Audio59859_PlaylistManager results to the activity. A loaded or expanded playlist
 * replaces the screen's, takes the stored shuffle and repeat modes, is synced to the service and
 * shown. A playlist that could not be loaded triggers an expansion, and an expansion error stops
 * the spinner. The new list comes from the manager's static current playlist, not from the intent.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59859$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio59859 activity;

	public Audio59859$PlaylistManagerReceiver(Audio59859 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old screen list; a service with no playlist counts as connected.
			boolean connected = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes are read from preferences first, so the user's stored choices override
			// whatever the loaded list held.
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newList = Audio59859_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();

				// A loaded list is saved again. The expanded branch below does not save, because
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();

				if (connected) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Audio59859.isTracingState();
				activity.updateSeekBar();
				Audio59859.isTracingSeek();
				// If the service plays this list and is paused, the time starts blinking, just as
				// it does on a Paused broadcast.
				if (((activity.audioService != null) && activity.isPlayingPlaylist())
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
					activity.startBlinking();
				}
				Audio59859.isTracingCache();
			}
		} else if ("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Falls back to building the list from the resource arrays through an expansion.
			activity.expandPlaylist();
		} else if ("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean connected = (activity.audioService != null)
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode playlistRepeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newList = Audio59859_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(playlistRepeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncPlaylist(activity.playlist);
				activity.refreshListAdapter(activity.getListView());
				activity.updateModeIcons();
				if (connected) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
				Audio59859.isTracingCache();
			}
			// The spinner stops even when the manager had no playlist to hand over.
			activity.hideRefreshProgress();
		} else if ("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be a PlaylistStatus name; only ERROR_EXPANDING is acted
				// on, and other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
