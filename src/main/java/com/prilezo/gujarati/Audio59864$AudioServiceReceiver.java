/*
 * Mirrors audio-service broadcasts in the activity's player controls, but only while the service
 * is playing this activity's playlist. A state change updates the title, play/pause buttons, seek
 * bar, blinking time and list rows, then restarts the cache sync. Position, now-playing-text and
 * error broadcasts update the seek bar, current time or title.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59864$AudioServiceReceiver extends BroadcastReceiver {
   final Audio59864 activity;

   public Audio59864$AudioServiceReceiver(Audio59864 audio) {
      this.activity = audio;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts for another playlist are dropped, so a different screen's playback never
      // touches these controls.
      if(this.activity.isPlayingPlaylist()) {
         if("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.prilezo.gujarati.extra.STATE");
            intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws on a null or unknown state name, so the STATE extra must be a
            // PlaybackState constant name.
            switch(PlaybackState.valueOf(stateName)) {
            case Preparing:
               if(this.activity.audioService != null) {
                  this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
               }

               // Preparing counts as playing, so the pause button shows while the new track loads,
               // and its time restarts at zero.
               Audio59864.updatePlayPauseButtonsFor(this.activity, true);
               Audio59864.stopBlinking(this.activity);
               if(this.activity.seekBar != null) {
                  this.activity.seekBar.setProgress(0);
               }

               Audio59864.setCurrentTimeFor(this.activity, "0:00");
               break;
            case Stopped:
               Audio59864.resetSeekBar(this.activity);
               Audio59864.updatePlayPauseButtonsFor(this.activity, false);
               Audio59864.stopBlinking(this.activity);
               // The title is cleared on stop unless it already shows the no-track text, which
               // stays visible.
               if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                  this.activity.setTrackTitle("");
               }
               break;
            case Playing: {
               Audio59864 audio = this.activity;
               Audio59864.isStateLoggingEnabled();
               this.activity.refreshSeekBar();
               Audio59864.updatePlayPauseButtonsFor(this.activity, true);
               Audio59864.stopBlinking(this.activity);
               break;
            }
            case Paused:
               Audio59864.updatePlayPauseButtonsFor(this.activity, false);
               // Paused is the only state that starts the blink timer; every other handled state
               // stops it and shows the time.
               Audio59864.startBlinking(this.activity);
               break;
            default:
               break;
            }

            // Rows are redrawn after every state change so their play indicators follow the
            // service, and cache states are re-synced.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.notifyDataSetChanged();
            }
            this.activity.startCacheSyncTask();
         } else if("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.activity.seekBar != null) {
               // The seek position is in the same units as the bar's max and the formatted time.
               int seekPosition = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
               this.activity.seekBar.setProgress(seekPosition);
               Audio59864.setCurrentTimeFor(this.activity, Audio59864.formatTime(seekPosition));
            } else {
               Audio59864 audio = this.activity;
               Audio59864.isPositionLoggingEnabled();
            }
         } else if("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio59864 audio = this.activity;
            Audio59864.isNowPlayingLoggingEnabled();
            String nowPlayingText = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
            // An empty or missing text becomes the no-track string. Otherwise, if the service has
            // stopped and the title isn't the no-track text, the title is blanked instead.
            if(nowPlayingText == null || nowPlayingText.length() == 0) {
               nowPlayingText = this.activity.getString(R.string.no_track);
            } else if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
               nowPlayingText = "";
            }

            this.activity.setTrackTitle(nowPlayingText);
         } else if(!"com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action) && "com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
            if(errorMessage != null) {
               this.activity.setTrackTitle(errorMessage);
            }
         }
      }

   }
}
