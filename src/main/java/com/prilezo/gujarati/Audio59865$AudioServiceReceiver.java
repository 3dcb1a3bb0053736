/*
 * Passes the audio service's playback broadcasts on to the activity's controls. A state change
 * sets the play and pause buttons, the blinking elapsed time, the seek bar and the title, then
 * redraws the list and restarts the cache sync. Position broadcasts move the seek bar, and text
 * and error broadcasts set the title. A broadcast is ignored unless the service is playing the
 * activity's own playlist. The receiver reads and writes the activity's fields directly.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio59865$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio59865 activity;
	
	/** Creates a receiver for the specified activity. */
	public Audio59865$AudioServiceReceiver (Audio59865 activity)
	{
		super();
		
		this.activity = activity;
	}
	
    @Override
    public void onReceive (Context context, Intent intent)
    {
    	String action = intent.getAction();

        // Only react while the service is playing this activity's playlist.

        boolean playingPlaylist = activity.isPlayingPlaylist();

        // Without this check, a broadcast about another playlist would overwrite this screen's
        // seek bar, buttons and title.
        if (playingPlaylist == false)
            return;

        if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals (action))
        {
            String stateName = intent.getStringExtra
                ("com.prilezo.gujarati.extra.STATE");
            intent.getIntExtra
                ("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);

            // The STATE extra must hold the name of a PlaybackState constant, because valueOf
            // throws for any other name.
            PlaybackState playbackState = PlaybackState.valueOf (stateName);
            
            switch (playbackState)
            {
	            // Paused shows the play button and starts the elapsed time blinking.
	            case Paused:
	                
	                activity.updatePlayPauseButtons (false);
	                activity.pausePositionTimer();
                    
                    break;
                
                // The seek bar is refreshed before the buttons switch, so the maximum and position
                // are current when the pause button appears.
                case Playing:
                	
                	activity.updateSeekBar();

                	activity.updatePlayPauseButtons (true);
                	activity.resumePositionTimer();
                    
                    break;
                
	            // A new track is starting, so its title comes from the service and the position
	            // goes back to 0:00 while the pause button shows.
	            case Preparing:

            		if (activity.audioService != null)
            			activity.setTrackTitle (activity.audioService.getNowPlayingText());
                    
	            	activity.updatePlayPauseButtons (true);
	            	activity.resumePositionTimer();
	            	
	            	if (activity.seekBar != null)
	            		activity.seekBar.setProgress (0);
                    
	            	activity.setCurrentTime ("0:00");

	            	break;
                
                // resumePositionTimer stops any blinking so the reset 0:00 stays visible. Any
                // title other than the no-track text is cleared.
                case Stopped:

                	activity.resetSeekBar();
                	activity.updatePlayPauseButtons (false);
                	activity.resumePositionTimer();
                	
                	if ( (activity.statusText != null) && 
                			(activity.statusText.equals (activity.getString (R.string.no_track)) == false) )
                	{
                		activity.setTrackTitle ("");
                	}
                    
                    break;

                default:
                	break;
            }

            // Tell the ListView to re-draw itself.
            
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            
            if (adapter != null)
                adapter.notifyDataSetChanged();

            // Every state change starts a new cache sync, so the rows' cache states are worked out
            // again.
            activity.startCacheSync();
        }
        else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals (action))
        {
            if (activity.seekBar != null)
            {
                int seekPosition = intent.getIntExtra
                    ("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
                
               	activity.seekBar.setProgress (seekPosition);

                activity.setCurrentTime (TimeFormatter.format (seekPosition));
            }
        }
        else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (action))
        {
            String trackTitle = intent.getStringExtra
                ("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
            
	        if ( (trackTitle == null) || (trackTitle.length() == 0) )
	            trackTitle = activity.getString (R.string.no_track);
	        else
	        {
	        	// Empty text shows the no-track text. A non-empty text that arrives while the
	        	// service is stopped blanks the title, unless the title already shows the no-track
	        	// text.
	        	if ( (activity.audioService != null) && 
	        		 (activity.audioService.getState() == PlaybackState.Stopped) &&
	        		 (activity.statusText != null) && 
	        		 (activity.statusText.equals (activity.getString (R.string.no_track)) == false) )
	        	{
	        		trackTitle = "";
	        	}
	        }
	        
	        activity.setTrackTitle (trackTitle);
        }
        else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals (action))
        {
            // Nothing to do.
        }
        else if ("com.prilezo.gujarati.broadcast.ERROR".equals (action))
        {
        	String message = intent.getStringExtra ("com.prilezo.gujarati.extra.ERROR_MESSAGE");
        	
			// Without a message the current title stays.
			if (message != null)
				activity.setTrackTitle (message);
        }
    }
}
