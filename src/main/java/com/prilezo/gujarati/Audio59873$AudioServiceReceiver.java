/*
 * Mirrors the audio service's broadcasts onto this screen's controls, and acts only while
 * isServicePlayingPlaylist() is true, so a service busy with another list leaves the screen alone.
 * A state change maps each PlaybackState to a set of calls on the activity: reset or refresh the
 * seek bar, swap the play and pause buttons, and start or stop the blinking of the current time.
 * The list adapter is then told to redraw. Position, now-playing text and error broadcasts each
 * update one piece of the UI. All of this goes through package-visible fields and methods of the
 * shared Audio59873 instance.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59873$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service this receiver updates. The constructor sets it once and
     * nothing replaces it.
     */
    final Audio59873 audio;

    public Audio59873$AudioServiceReceiver(Audio59873 theAudio) {
        super();
        audio = theAudio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (audio.isServicePlayingPlaylist()) {
            if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
                intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
                // A missing state extra makes valueOf throw NullPointerException, and a name that
                // is not a PlaybackState constant throws IllegalArgumentException. Neither is
                // caught here, so the sender must always supply a valid constant name.
                PlaybackState playbackState = PlaybackState.valueOf(stateExtra);

                switch (playbackState) {
                    case Stopped:
                        audio.resetSeekBar();

                        audio.updatePlayPauseButtons(false);

                        audio.stopBlinking();

                        // After a stop the title is blanked, but not when it already shows the
                        // no_track text, so that placeholder stays visible.
                        if ((audio.statusText != null)
                            && !audio.statusText.equals(audio.getString(com.prilezo.gujarati.R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;

                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }

                        // Passing true shows the pause button only while the service plays this
                        // playlist. Inside this branch that is already known to hold.
                        audio.updatePlayPauseButtons(true);

                        audio.stopBlinking();

                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;

                    case Playing:
                        {
                            audio.updateSeekBar();
                            audio.updatePlayPauseButtons(true);

                            audio.stopBlinking();

                            break;
                        }

                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        audio.startBlinking();
                        break;

                    default:
                        break;
                }

                // The redraw lets each row reflect the new playback state. The cast assumes the
                // list adapter is a BaseAdapter, which holds for the PlaylistAdapter that
                // refreshListAdapter installs.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing happens until updateSeekBar or resetSeekBar has looked up the bar. The
                // same position value drives both the bar's progress and the current-time text.
                if ((audio.seekBar != null)) {
                    int seekPosition = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");

                if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
                    // Once stopped, clear the title unless it shows the "no track" text
                    if ((audio.audioService != null)
                        && (audio.audioService.getState() == PlaybackState.Stopped)
                        && (audio.statusText != null)
                        && !audio.statusText.equals(audio.getString(com.prilezo.gujarati.R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                else {
                    // A null or empty text becomes the no_track string. Later stop handling
                    // compares statusText against that string to decide whether to blank the
                    // title.
                    nowPlayingText = audio.getString(com.prilezo.gujarati.R.string.no_track);
                }

                audio.setTrackTitle(nowPlayingText);
            }
            else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no update here
            }
            else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title. The buttons and seek bar are left
                // for the separate state broadcasts to update.
                String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    audio.setTrackTitle(errorMessage);
                }
            }
        }
    } // onReceive
} // AudioServiceReceiver
