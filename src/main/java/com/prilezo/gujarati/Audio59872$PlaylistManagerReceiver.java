/*
 * Applies the playlist manager service's replies to the list screen. A loaded or expanded playlist
 * is read from Audio59872_PlaylistManager's static current playlist. It is given the saved repeat
 * and shuffle modes, merged with the service's playback position and bound to the list. When the
 * service was on this playlist, or had none, the playlist is also handed to the service. A reply
 * that nothing was loaded starts an expansion, and both a finished expansion and an
 * ERROR_EXPANDING status hide the refresh progress action.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59872$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio59872 activity;

	public Audio59872$PlaylistManagerReceiver(Audio59872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio59872 activity = this.activity;
		final String action = intent.getAction();
		
		if ("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // Computed before activity.playlist is replaced, against the old playlist. It is true
	        // when the service holds no playlist or the one this screen showed; with no bound
	        // service it is false, and the service is not touched below.
	        boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();
			// The result travels through a static holder, not the broadcast; a null holder leaves
			// the screen as it was.
			Playlist playlist = Audio59872_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
		        // The merge runs before the list is bound, so the current index carried over from
		        // the service is already set when the adapter draws the rows.
		        activity.mergePlaylist(activity.playlist);
		        activity.restoreListState(activity.getListView());
		        activity.updateShuffleIndicator(activity.getShuffleMode());
		        activity.updateRepeatIndicator(activity.getRepeatMode());
		        // A loaded playlist is written back here; an expanded one is not, because
		        // expandPlaylist's request already asks the manager to save after expanding.
		        activity.savePlaylist();
		        if (wasPlaying) {
			        activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
		        }
		        activity.updateSeekBar();
				// A paused track on this playlist gets its time-label blink restarted, as the
				// state receiver does on Paused.
				if (activity.audioService != null && activity.isPlayingCurrentPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.blinkTimer != null) {
						activity.blinkTimer.start();
					}
				}
			}
		}
		else if ("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing stored could be loaded, so the playlist is rebuilt from the track resources;
			// expandPlaylist also shows the progress action.
			activity.expandPlaylist();
		}
		else if ("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode  = activity.getShuffleMode();
			Playlist playlist = Audio59872_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);
				activity.mergePlaylist(activity.playlist);
				activity.restoreListState(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.notifyPlaylistChanged();
				}
			}
	        // Runs even when no playlist came back, so the progress indicator does not stay up
	        // after an expansion reply.
	        activity.hideProgressAction();
		}
		else if ("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a STATUS name that is not a PlaylistStatus constant; statuses
				// other than ERROR_EXPANDING change nothing.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
						activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
