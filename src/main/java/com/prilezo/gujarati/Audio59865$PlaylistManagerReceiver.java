/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded list replaces
 * the activity's playlist, takes the stored repeat and shuffle modes, goes to the audio service
 * and is redrawn. When the list could not be loaded, an expansion starts instead, and an expansion
 * error hides the progress indicator. sameList is worked out from the activity's old playlist
 * before it is replaced, so the service gets the new list only when it played the old one or had
 * none.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59865$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio59865 activity;
	
	/** Creates a receiver for the specified activity. */
	public Audio59865$PlaylistManagerReceiver (Audio59865 activity)
	{
		super();
		
		this.activity = activity;
	}
	
    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_LOADED".equals (action))
        {
        	// True if the service plays this activity's playlist or has none.
        	
        	boolean sameList = false;
        	
        	// With no bound service, sameList stays false, which also keeps the later audioService
        	// calls from running on null.
        	if (activity.audioService != null)
        	{
        		if ( (activity.audioService.getPlaylist() != null) &&
        			 (activity.audioService.getPlaylist().isSamePlaylist (activity.playlist) == false) )
        		{
        			sameList = false;
        		}
        		else
        		{
        			sameList = true;
        		}
        	}
    		
            // The modes come from shared preferences, not from the loaded file, so the user's
            // current choice replaces whatever the file held.
            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode shuffle = activity.getPlaylistMode();

            Playlist list = Audio59865_PlaylistManager.getCurrentPlaylist();
            
            if (list != null)
            {
	            activity.playlist = list; 
	    		activity.playlist.setRepeatMode (repeat);
	    		activity.playlist.setPlaylistMode (shuffle);
	    		
	    		activity.bindPlaylist (activity.playlist);
	    		activity.refreshList (activity.getListView());
	    		activity.refreshIndicators();
	    		// A loaded list is written back at once. An expanded one is not saved here,
	    		// because the expand request already asks the manager to save after expanding.
	    		activity.savePlaylist();
	    		
	    		if (sameList)
	    		{
    	    		activity.audioService.setPlaylist (activity.playlist);
    	    		activity.audioService.notifyPlaylistChanged();
	    		}
                
                activity.updateSeekBar();
                
                if (activity.audioService != null)
                {
                    // If the service is paused on this list, the elapsed time blinks just as a
                    // Paused state broadcast would make it.
                    if (activity.isPlayingPlaylist() && 
                    	(activity.audioService.getState() == PlaybackState.Paused))
                    {
                        activity.pausePositionTimer();
                    }
                }
            }
        }
        else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals (action))
        {
        	// A failed load falls back to rebuilding the list by expansion. That shows the
        	// progress indicator until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
        	activity.expandPlaylist();
        }
        else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals (action))
        {
	    	boolean sameList = false;
	    	
	    	if (activity.audioService != null)
	    	{
	    		if ( (activity.audioService.getPlaylist() != null) &&
	    			 (activity.audioService.getPlaylist().isSamePlaylist (activity.playlist) == false) )
	    		{
	    			sameList = false;
	    		}
	    		else
	    			sameList = true;
	    	}

            RepeatMode repeat = activity.getRepeatMode();
            PlaylistMode shuffle = activity.getPlaylistMode();

            Playlist list = Audio59865_PlaylistManager.getCurrentPlaylist();
            
            if (list != null)
            {
                activity.playlist = list; 
                activity.playlist.setRepeatMode (repeat);
                activity.playlist.setPlaylistMode (shuffle);
                
                activity.bindPlaylist (activity.playlist);
                activity.refreshList (activity.getListView());
                activity.refreshIndicators();
                
        		if (sameList)
        		{
	        		activity.audioService.setPlaylist (activity.playlist);
	        		activity.audioService.notifyPlaylistChanged();
        		}
            }

            // Progress is hidden even when no list came back, which ends the indicator that
            // expandPlaylist started.
            activity.hideProgress();
        }
        else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_SAVED".equals (action))
        {
        	
        }
        else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.ERROR".equals (action))
        {
        	String status = intent.getStringExtra ("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
        	
        	if (status != null)
        	{
        		// STATUS must be the name of a PlaylistStatus constant; only ERROR_EXPANDING is
        		// acted on.
        		PlaylistStatus playlistStatus =  PlaylistStatus.valueOf (status);

        		switch (playlistStatus)
        		{
    				case ERROR_EXPANDING: 

    					activity.hideProgress();
    					
    					break;

    				default:
    					break;
    			}
        	}
        }
    }
}
