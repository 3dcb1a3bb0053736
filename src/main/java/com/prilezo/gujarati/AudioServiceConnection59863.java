/*
 * Runs when the screen binds the audio service. It stores the service and refreshes the seek bar
 * and blinking. It then either adopts a matching non-empty service playlist or fills an empty
 * service with the screen's playlist. Both paths recompute the continue-playing flag, and the
 * saved playlist and playback state are restored only while initialLoad holds.
 */
package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the playlists; finishServiceConnection
 * runs last on every connect.
 */
final class AudioServiceConnection59863 implements ServiceConnection
{
	/**
	 * The screen whose audioService, serviceBound and playlist fields this connection writes.
	 */
	final Audio59863 activity;
	
	AudioServiceConnection59863(Audio59863 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioService; either cast throws
		// otherwise.
		this.activity.audioService = ((AudioService)((ServiceBinder)service).getService());
		// Set before any view refresh, so the code below already runs with the flag true.
		this.activity.serviceBound = true;
		// Views refresh before the playlists are reconciled, so they can show the old playlist
		// until the adapter update.
		this.activity.updateSeekBar();
		
		if ( this.activity.audioService.getState() == PlaybackState.Paused )
		{
			// A paused service makes the current time blink on every connect.
			this.activity.blinkTimer.start();
		}
		
		if ( this.activity.playlist != null && this.activity.audioService != null )
		{
			// Is there a pre-existing playlist?
			Playlist clone = this.activity.audioService.getPlaylist();
			
			// A null or empty service playlist is replaced by the activity's. A non-empty one is
			// adopted only if the activity's is based on it; otherwise both are kept, with no
			// reset.
			if ( clone != null && clone.size() != 0 )
			{
				// Synchronize if cloned is based on the activity one or vice versa
				if ( this.activity.playlist.isSamePlaylist(clone) == true )
				{
					// Keep the new playlist
					this.activity.playlist = clone;
					
					// Reset active playback
	    			this.activity.audioService.notifyPlaylistChanged();
	    			// The boolean from getActivePlaylist is stored as the flag the service's
	    			// isStartRequested returns.
	    			this.activity.audioService.setContinuePlaying(this.activity.getActivePlaylist());
	    	    	
	    	    	this.activity.getActivePlaylist();
	    	        
	    	    	// Change the playlist adapter
	    	    	PlaylistAdapter adapter;
	    	    	adapter = (PlaylistAdapter)this.activity.getListAdapter();
	    	    	// When the list has no adapter yet, only the activity's field is changed.
	    	    	if ( adapter != null )
	    	    	{
	    	    		// The adapter must show the same instance the activity now holds.
	    	    		adapter.setPlaylist(clone);
	    	    	}
				}
			}
			else
			{
				// The audio service doesn't have a playlist, so push in our playlist
    			this.activity.audioService.setPlaylist(this.activity.playlist);
    			
    			// Reset active playback
    			this.activity.audioService.notifyPlaylistChanged();
    			// Same flag update as the adopt path, computed from the screen's own playlist.
    			this.activity.audioService.setContinuePlaying(this.activity.getActivePlaylist());
			}
			
			this.activity.getActivePlaylist();
			
			// Should we be restoring the playlist and playback state?
			if ( this.activity.initialLoad == true )
			{
				// Restores only on initial load, after the playlists agree.
				this.activity.restorePlaylistState();
				// restorePlaylistState runs first, so restorePlaybackState sees the playlist
				// already settled above.
				this.activity.restorePlaybackState();
			}
		}
		
		// Finish the setup
		this.activity.finishServiceConnection();
	}
	
	/**
	 * Android calls this when the service's process dies, not on unbindService.
	 */
	@Override
	public void onServiceDisconnected(ComponentName className)
	{
		// Only the flag is cleared; audioService keeps its reference.
		this.activity.serviceBound = false;
	}
}
