package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track downloaded to be played, when the activity's playlist holds it.
 */
public class Audio59865$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio59865 activity;
	
    @Override
    public void onReceive (Context context, Intent intent)
    {
    	if (intent.getBooleanExtra ("com.prilezo.gujarati.extra.AUTOPLAY", false) && (activity.playlist != null))
    	{
    		int index = activity.playlist.indexOfUri (intent.getStringExtra ("com.prilezo.gujarati.extra.FROM_URI"));
    		
    		if (index >= 0)
    			activity.playTrack (index);
    	}
    }
}
