/*
 * Updates the list screen's player controls from the playback service's broadcasts. Nothing
 * happens unless the screen's playlist is the one the service holds. Past that check, the receiver
 * branches on the action. State changes reset or resume the seek bar, the play and pause buttons
 * and the paused-time blink. Position changes move the seek bar and the time label, and text or
 * error broadcasts set the title line. Every state change ends by redrawing the list rows and
 * starting a fresh cache cleanup pass.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio59872$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The screen whose fields and views this receiver writes directly; it is given once, at
	 * construction, and never replaced.
	 */
	final Audio59872 activity;

	public Audio59872$AudioServiceReceiver(Audio59872 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Audio59872 activity = this.activity;
		final String action = intent.getAction();
		// Checked once up front, so broadcasts about another screen's playlist leave this screen's
		// views untouched.
		final boolean isCurrentPlaylist = activity.isPlayingCurrentPlaylist();
		if (isCurrentPlaylist) {
			if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
				final String playbackStateName = intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
				final int playerType = intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant,
				// so every STATE_CHANGED sender must put a valid name there.
				final PlaybackState state = PlaybackState.valueOf(playbackStateName);
				switch (state) {
				case Preparing:
					AudioService service = activity.audioService;
					if (service != null) {
						String nowPlayingText = service.getNowPlayingText();
						activity.setTrackTitle(nowPlayingText);
					}
					activity.updatePlayPauseButtons(true);
					// The timer is stopped and the label forced visible together, so the label
					// cannot stay in whatever visibility the blink last gave it.
					if (activity.blinkTimer != null && activity.timeCurrent != null) {
						activity.blinkTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					// The seek bar may not have been looked up yet (onStop clears it), so it is
					// found here before being reset to 0.
					if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null && activity.timeCurrent != null) {
						activity.blinkTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.blinkTimer != null && activity.timeCurrent != null) {
						activity.blinkTimer.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.blinkTimer != null) {
						// The blink runs only while paused; every other state stops it.
						activity.blinkTimer.start();
					}
					break;
				default:
					break;
				}
				// Rows show per-track state, so the adapter redraws after every state change,
				// whichever case ran.
				BaseAdapter adapter2 = (BaseAdapter) activity.getListAdapter();
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
				activity.startCleanupTask();
			}
			else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position arrives in the same units as the seek bar maximum that
					// updateSeekBar takes from getDuration; TimeFormatter turns it into the label
					// text.
					int position = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. Otherwise, while the service
				// is stopped, a real title is replaced by an empty one unless the placeholder is
				// what is showing.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
