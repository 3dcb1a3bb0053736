/*
 * Turns player service broadcasts into updates of the activity's controls. State changes set the
 * title, play/pause buttons, blinking, seek bar and time; position broadcasts move the seek bar;
 * text and error broadcasts set the title. Every broadcast is ignored unless the activity's
 * playlist is the one the service plays. Audio59859 registers it in onStart and unregisters it in
 * onStop.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59859$AudioServiceReceiver extends BroadcastReceiver {

	final Audio59859 activity;

	public Audio59859$AudioServiceReceiver(Audio59859 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean playingPlaylist = activity.isPlayingPlaylist();
		if (playingPlaylist) {
			if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent
						.getStringExtra("com.prilezo.gujarati.extra.STATE");
				intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);

				// The STATE extra must be a PlaybackState constant name; valueOf throws for a
				// missing or unknown value.
				PlaybackState state = PlaybackState.valueOf(stateString);

				switch (state) {
				// Preparing resets progress to zero and shows the pause button while the track
				// loads.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
					
				case Playing:
					// Playing lets updateSeekBar read duration and position and start the
					// one-second updater.
					Audio59859.isTracingState();
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startBlinking();
					break;

				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
					// Clears the title unless it is null or already shows no_track: a title of
					// "Song" becomes empty, while the no_track text stays.
					if (!((activity.statusText == null) || activity.statusText
							.equals(activity.getString(R.string.no_track)))) {
						activity.setTrackTitle("");
					}
					break;

				default:
					break;
				}

				// Every state change redraws the list so the rows show the new state.
				BaseAdapter curAdapter = (BaseAdapter) activity
						.getListAdapter();
				if (curAdapter != null) {
					curAdapter.notifyDataSetChanged();
				}
			} else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Moves the bar and the time label to the broadcast position, which is 0 when
					// the extra is absent.
					int pos = intent.getIntExtra(
							"com.prilezo.gujarati.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
					Audio59859.isTracingSeek();
				}
			} else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio59859.isTracingText();
				String text = intent
						.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Otherwise, while the service is stopped and the
				// title shows something other than no_track, the text is dropped to empty, so a
				// stopped player keeps a blank title.
				if ((text == null) || (text.length() == 0)) {
					text = activity.getString(R.string.no_track);
				} else {
					if ((activity.audioService != null)
							&& (activity.audioService.getState() == PlaybackState.Stopped)) {
						if ((activity.statusText != null)
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							text = "";
						}
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
				// A missing message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
