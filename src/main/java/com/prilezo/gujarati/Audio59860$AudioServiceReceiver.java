/*
 * Turns the playback service's broadcasts into updates of the activity's controls: play and pause
 * buttons, seek bar, current time, blinking, track title and list rows. A broadcast is acted on
 * only while the activity's playlist is the one the service holds, so broadcasts about another
 * playlist leave these controls as they are.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Processes broadcasts sent by the {@link AudioService}.
 */
public class Audio59860$AudioServiceReceiver extends BroadcastReceiver {

  /**
   * Read on each broadcast; its package-private fields and static helpers are the shared state
   * this receiver writes to.
   */
  final Audio59860 activity;
  
  public Audio59860$AudioServiceReceiver(Audio59860 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();
    
    // only respond to intents which apply to the current playlist
    if (activity.isPlaylistActive()) {
 
      if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
        String state = intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
        intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
        // The STATE extra must hold the exact name of a PlaybackState constant; valueOf throws on
        // any other string, and on null.
        switch (PlaybackState.valueOf(state)) {
          
          case Preparing:
            // A track being prepared starts from zero: the title comes from the service, the pause
            // button shows, blinking stops, and the seek bar and time are reset.
            if (activity.audioService != null) activity.setTrackTitle(activity.audioService.getNowPlayingText());
            Audio59860.setPlayPauseState(activity, true);
            Audio59860.stopBlinking(activity);
            if (activity.seekBar != null) activity.seekBar.setProgress(0);
            Audio59860.showCurrentTime(activity, "0:00");
            break;
          case Playing:
            activity.updateSeekBar();
            Audio59860.setPlayPauseState(activity, true);
            Audio59860.stopBlinking(activity);
            break;
           case Paused:
            Audio59860.setPlayPauseState(activity, false);
            Audio59860.startBlinking(activity);
            break;
          case Stopped:
            // resetSeekBar runs first because it sets the counter, which looks up timeCurrent and
            // lets stopBlinking show it.
            Audio59860.resetSeekBar(activity);
            Audio59860.setPlayPauseState(activity, false);
            Audio59860.stopBlinking(activity);
            // The title is cleared after a stop unless it already shows the no-track text.
            if (activity.statusText!=null && activity.statusText.equals(activity.getString(R.string.no_track))==false) {
              activity.setTrackTitle("");
            }
            break;
            
          default:
            break;
        }
        // After any state change the rows are redrawn and the cache status pass is restarted, so
        // the per-track indicators follow the new state.
        BaseAdapter a = (BaseAdapter) activity.getListAdapter();
        if (a != null) a.notifyDataSetChanged();
        activity.startCacheStatusTask();
      }
      else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          // The position defaults to 0 when the extra is absent; the same value moves the seek bar
          // and, formatted, fills the current time.
          int position = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
          activity.seekBar.setProgress(position);
          Audio59860.showCurrentTime(activity, TimeFormatter.format(position));
        }
      }
      else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
        // A missing or empty text falls back to the no-track string.
        if (text==null || text.length()==0) {
          text = activity.getString(R.string.no_track);
        }
        // clear the text once playback has stopped
        else if (
            activity.audioService != null && 
            activity.audioService.getState()==PlaybackState.Stopped && 
            activity.statusText!=null && 
            activity.statusText.equals(activity.getString(R.string.no_track))==false) {
          text = "";
        }
        activity.setTrackTitle(text);
      }
      else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
        // ignored
      }
      else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
        String reason = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
        // A null message leaves the current title in place.
        if (reason!=null) activity.setTrackTitle(reason);
      }
    }
  } // onReceive()
  
}
