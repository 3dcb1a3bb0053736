/*
 * Turns AudioService broadcasts into view updates on the activity, reading and writing its package
 * fields (seekBar, blinkTimer, currentTimeView, statusText) directly. Every action is ignored
 * unless isPlayingPlaylist() holds, so while the service plays another playlist nothing here
 * changes. STATE_CHANGED sets the buttons, seek bar, time text and blink timer for the new state,
 * then redraws the rows and restarts the cache status pass. POSITION_CHANGED moves the seek bar
 * and time text. NOW_PLAYING_TEXT_CHANGED and ERROR replace the track title through setTrackTitle.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio59869$AudioServiceReceiver extends BroadcastReceiver {

    final Audio59869 activity;

    public Audio59869$AudioServiceReceiver(Audio59869 activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {

	 		if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
				intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
                // valueOf throws when the STATE extra is missing or names no PlaybackState
                // constant, and nothing here catches it.
                PlaybackState playerState = PlaybackState.valueOf(stateName);

				switch (playerState) {
				case Playing: 
				{
					activity.updateSeekBar();
	                Audio59869.showPlayPauseState(activity, true);
	                // The timer is stopped and the time view made visible only when
	                // currentTimeView has already been looked up. With a null view the timer keeps
	                // running.
	                if (activity.blinkTimer != null) {
						if (activity.currentTimeView != null) {
	                        activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	                }
                }
				break;
				case Preparing:
				    if (activity.audioService != null) {
					    activity.setTrackTitle(activity.audioService.getNowPlayingText());
				    }
				    Audio59869.showPlayPauseState(activity, true);
	                if (activity.blinkTimer != null) {
						if (activity.currentTimeView != null) {
	                        activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
	                }
					if (activity.seekBar != null) {
					    activity.seekBar.setProgress(0);
					}
		        	Audio59869.showCurrentTime(activity, "0:00");
                    break;
				// Paused is the only state that starts the blink timer. Playing, Preparing and
				// Stopped stop it.
				case Paused:
					Audio59869.showPlayPauseState(activity, false);
                    if (activity.blinkTimer != null) {
                        activity.blinkTimer.start();
                    }
					break;
				case Stopped:
	            	// The field may be null here because onStop clears it, so the view is looked
	            	// up again before the progress is reset to 0.
	            	if (activity.seekBar == null) {
	            		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
	            	}
	            	if (activity.seekBar != null) {
	            	    activity.seekBar.setProgress(0);
	            	}
                	Audio59869.showCurrentTime(activity, "0:00");
	            	Audio59869.showPlayPauseState(activity, false);
                    if (activity.blinkTimer != null) {
						if (activity.currentTimeView != null) {
	                        activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
                    }
                    // The title is blanked on stop unless it already shows R.string.no_track, so
                    // that message survives a stop.
                    if (activity.statusText != null 
        	        		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
        	            String text = "";
			            activity.setTrackTitle(text);
        	            
        	        }
					break;
				default:
					break;
				}
                // This runs after every state, including ones the switch ignores. The rows are
                // redrawn and a fresh cache status pass replaces any running one.
                BaseAdapter dataSource = (BaseAdapter) activity.getListAdapter();
                if (dataSource != null) {
                    dataSource.notifyDataSetChanged();
                }
                activity.startCacheStatusTask();
			} else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while seekBar is null, for example after onStop,
				// and the time text is only updated together with the bar.
				if (activity.seekBar != null) {
                	int seekPosition = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
                	activity.seekBar.setProgress(seekPosition);
		        	String positionString = TimeFormatter.format(seekPosition);
		        	Audio59869.showCurrentTime(activity, positionString);
				}
            } else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED"
            		.equals(action)) {
            	String text = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
            	// Empty or missing text shows R.string.no_track. Real text is blanked while the
            	// service is Stopped, unless the title currently shows no_track. This is the same
            	// rule as the Stopped branch above.
            	if (text == null || text.length() == 0) {
            		text = activity.getString(R.string.no_track);
            	} else if (activity.audioService != null 
            			&& activity.audioService.getState() == PlaybackState.Stopped
            			&& activity.statusText != null 
            			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
            		text = "";
            	}
            	
            	activity.setTrackTitle(text);
            } else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
            	
            } else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
            	String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (errorMessage != null) {
                	activity.setTrackTitle(errorMessage);                	
                }
            }
		}
	}
}
