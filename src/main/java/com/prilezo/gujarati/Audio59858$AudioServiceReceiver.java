/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: state
 * changes drive the play/pause buttons, the blink, the seek bar and the title; position changes
 * move the seek bar and clock; now-playing text changes set the title; and error broadcasts show
 * their message. A broadcast is ignored unless the activity's playlist is the one the service
 * holds, so events about another playlist never touch this screen. The receiver reads and writes
 * the activity's package-visible fields and methods directly, so those members must stay
 * non-private.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives events from the AudioService.
 *
 */
public class Audio59858$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity to notify when a broadcast is received.
    */
   final Audio59858 activity;
   
   /**
    * Construct a broadcast receiver object that can update the activity.
    *
    * @param activity Activity to be notified when a broadcast is received.
    */
   public Audio59858$AudioServiceReceiver(Audio59858 activity)
   {
      // The activity is fixed at construction and used by every later onReceive call.
      this.activity = activity;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      
      // Drops the broadcast when the service or the playlist is null or when they differ; the
      // branches below still guard audioService and seekBar, which are cleared independently.
      if (activity.isPlayingThisPlaylist())
      {
         if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) //$NON-NLS-1$
         {
            String state = intent.getStringExtra("com.prilezo.gujarati.extra.STATE"); //$NON-NLS-1$
            intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0); //$NON-NLS-1$

            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // when the STATE extra is missing, so a sender must include a valid PlaybackState
            // name.
            switch (PlaybackState.valueOf(state))
            {
               // A new track is starting: the title comes from the service, the pause button is
               // shown, any pause blink stops, and the bar and clock go back to zero before
               // position broadcasts arrive.
               case Preparing:
                  if (activity.audioService != null)
                  {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  if (activity.seekBar != null)
                  {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00"); //$NON-NLS-1$
                  break;
               // resetSeekBar looks the bar up again if needed, unlike the Preparing branch, which
               // only uses a bar already found.
               case Stopped:
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.stopBlinking();
                  
                  // If the status text doesn't say something that is probably
                  // an error, clear it.
                  if ((activity.statusText != null) && 
                      !activity.statusText.equals(activity.getString(R.string.no_track)))
                  {
                     // A status equal to the no_track string is kept; any other text, such as the
                     // last track title, is blanked.
                     activity.setTrackTitle(""); //$NON-NLS-1$
                  }
                  break;
               case Playing:
                  activity.refreshSeekBar();
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  break;
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  // The blink keeps running until a Preparing, Stopped or Playing broadcast stops
                  // it.
                  activity.startBlinking();
                  break;
               default:
                  break;
            }
            
            // Redrawing the list after any state change lets each row reflect the new playback
            // state.
            BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) //$NON-NLS-1$
         {
            if (activity.seekBar != null)
            {
               // The raw position is both the bar progress and, formatted, the clock text;
               // refreshSeekBar sets the bar's max to the service duration, so both use the same
               // scale. Without a found seek bar the broadcast is dropped.
               int seekPosition = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0); //$NON-NLS-1$
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
         }
         else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) //$NON-NLS-1$
         {
            String nowPlaying = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
            // Cases: null or empty text becomes the no_track string; a real text is blanked only
            // while the service is stopped and the current status is non-null and not no_track;
            // otherwise the text is shown as sent.
            if ((nowPlaying != null) && (nowPlaying.length() != 0))
            {
               // Don't overwrite an error message that may say why there is no track to show
               if ((activity.audioService != null) && 
                   (activity.audioService.getState() == PlaybackState.Stopped) &&
                   (activity.statusText != null) &&
                   !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  nowPlaying = ""; //$NON-NLS-1$
               }
            }
            else
            {
               nowPlaying = activity.getString(R.string.no_track);
            }

            activity.setTrackTitle(nowPlaying);
         }
         else if (!"com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action) //$NON-NLS-1$
                  && "com.prilezo.gujarati.broadcast.ERROR".equals(action)) //$NON-NLS-1$
         {
            // A null message leaves the title unchanged.
            String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE"); //$NON-NLS-1$
            if (errorMessage != null)
            {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }

}
