/*
 * Applies the results of the playlist manager service to the activity. LOADED and EXPANDED both
 * take the static current playlist from Audio59869_PlaylistManager, put the stored repeat and
 * playlist modes on it, and pass it to applyPlaylist. They then redraw the list and mode
 * indicators and hand the playlist to the service when updatePlayer held. LOADED also saves the
 * playlist and refreshes the seek bar and blink timer, while EXPANDED hides the refresh spinner.
 * NOT_LOADED falls back to expandPlaylist, and an ERROR with status ERROR_EXPANDING hides the
 * spinner.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59869$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio59869 activity;

    public Audio59869$PlaylistManagerReceiver(Audio59869 activity) {
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is worked out before activity.playlist is replaced, so it compares the
			// service's playlist with the screen's previous one. It is true when the service has
			// no playlist or plays that same playlist.
			boolean updatePlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null 
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// The modes come from the stored preferences and override whatever the loaded playlist
			// carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist sourcePlaylist = Audio59869_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager changes nothing.
			if (sourcePlaylist != null) {
				activity.playlist = sourcePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
                Audio59869.showPlaylist(activity, activity.getListView());
                Audio59869.updateModeIndicators(activity);

                // The loaded playlist is written back through savePlaylist, which puts it into the
                // manager's static slot again before sending SAVE.
                activity.savePlaylist();

				// The playlist is re-sent only when updatePlayer held, so a service playing a
				// different playlist keeps it.
				if (updatePlayer) {
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.notifyPlaylistChanged();
				}
				 
            	activity.updateSeekBar();
                // A service paused on this playlist gets the blinking time text again, as a Paused
                // STATE_CHANGED broadcast would give.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.blinkTimer != null) {
                        activity.blinkTimer.start();
                    }
                }
			}
			
		} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".
				equals(action)) {
			// No saved playlist was loaded; expand it instead.
			activity.expandPlaylist();

		} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_EXPANDED".
				equals(action)) {
			boolean updatePlayer = activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null 
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist sourcePlaylist = Audio59869_PlaylistManager.getCurrentPlaylist();
			if (sourcePlaylist != null) {
				activity.playlist = sourcePlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylist(activity.playlist);
                Audio59869.showPlaylist(activity, activity.getListView());
                Audio59869.updateModeIndicators(activity);

				if (updatePlayer) {
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.notifyPlaylistChanged();
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideProgressIndicator();
		} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_SAVED".
				equals(action)) {
		} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.ERROR".
				equals(action)) {
        	String statusMessage = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
            if (statusMessage != null) {
            	// valueOf throws for a status name with no PlaylistStatus constant. Only
            	// ERROR_EXPANDING has any effect, and other statuses leave the spinner as it is.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
            	switch (status) {
				case ERROR_EXPANDING:
			        activity.hideProgressIndicator();
					break;
				default:
					break;
            	}
            }
		}
	}

}
