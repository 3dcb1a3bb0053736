package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every broadcast this receiver gets.
 */
public class Audio59865$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio59865 activity;
	
    @Override
    public void onReceive (Context context, Intent intent)
    {
    	// Nothing to do.
    }
}
