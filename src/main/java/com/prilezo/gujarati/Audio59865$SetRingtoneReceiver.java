/*
 * Listens for the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the activity it is
 * built for. The activity registers it in onStart and unregisters it in onStop.
 */
package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59865$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio59865 activity;
	
	/** Creates a receiver for the specified activity. */
	public Audio59865$SetRingtoneReceiver (Audio59865 activity)
	{
		super();
		
		this.activity = activity;
	}
	
    @Override
    public void onReceive (Context context, Intent intent)
    {
        String action = intent.getAction();

        if (!"com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals (action))
        {
            "com.prilezo.gujarati.SetRingtoneService.ERROR".equals (action);
        }
    }
}
