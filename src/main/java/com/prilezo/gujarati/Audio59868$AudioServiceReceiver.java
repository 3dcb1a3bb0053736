/*
 * Turns the audio service's broadcasts into updates on the Audio59868 screen, acting on each one
 * only while the service plays this screen's playlist. A state change sets the play and pause
 * buttons, seek bar, time text and blinking, then redraws the list and restarts the cache status
 * pass. Position broadcasts move the seek bar and time, and now-playing and error broadcasts
 * replace the track title.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59868$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity is held for as long as the receiver is registered, from onStart to onStop.
     */
    final Audio59868 audio;

    public Audio59868$AudioServiceReceiver(Audio59868 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so they cannot change this screen's
        // controls.
        if (audio.isPlayingCurrentPlaylist()) {
            if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
                String state = 
                    intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
                intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlaybackState constant; valueOf
                // throws on any other value and on null.
                switch (PlaybackState.valueOf(state)) {
                // A new track is starting: the title is read from the service, and the time resets
                // to 0:00 with the pause button showing.
                case Preparing:
                    if (audio.audioService != null) {
                        audio.setTrackTitle(audio.audioService.getNowPlayingText());
                    }
                    audio.updatePlayPauseButtons(true);
                    audio.stopBlinking();
                    if (audio.seekBar != null) {
                        audio.seekBar.setProgress(0);
                    }
                    audio.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    audio.resetSeekBar();
                    audio.updatePlayPauseButtons(false);
                    audio.stopBlinking();
                    // clear now playing text if the service has stopped and
                    // the statusText does not indicate an unavailable track
                    if (audio.statusText != null &&
                        !audio.statusText.equals(audio.getString(R.string.no_track))) {
                        audio.setTrackTitle(""); // don't show any now playing text
                    }
                    break;
                case Playing:
                    audio.updateSeekBar();
                    audio.updatePlayPauseButtons(true);
                    audio.stopBlinking();
                    break;
                // Paused shows the play button and makes the current time blink.
                case Paused:
                    audio.updatePlayPauseButtons(false);
                    audio.startBlinking();
                    break;
                default:
                    break;
                }
                // Every state change redraws the rows, and the cache status pass restarts to
                // match.
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                audio.startCacheStatusTask();
            }
            else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // The position extra, which defaults to 0, feeds both the bar and the
                    // formatted time text.
                    int seekPos = 
                        intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPos);
                    audio.setCurrentTimeText(TimeFormatter.format(seekPos));
                }
            }
            else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = 
                    intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked while the service is stopped, unless the title
                // already shows no_track. Null or empty text shows no_track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    AudioService service = 
                        this.audio.audioService;
                    if (service != null &&
                        service.getState() == PlaybackState.Stopped) {
                        if (this.audio.statusText != null &&
                            !this.audio.statusText.equals(this.audio.getString(R.string.no_track))) {
                            // clear out the now playing text when stopped
                            nowPlaying = ""; // blank
                        }
                    }
                }
                else {
                    nowPlaying = this.audio.getString(R.string.no_track);
                }
                this.audio.setTrackTitle(nowPlaying);
            }
            else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
                // replace current track title
                String message = 
                    intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
                // A null message leaves the title unchanged.
                if (message != null) {
                    this.audio.setTrackTitle(message);
                }
            }
        }
    }
}
