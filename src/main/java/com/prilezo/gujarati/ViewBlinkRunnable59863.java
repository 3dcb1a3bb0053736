/*
 * Toggles one view per call, using controlsShown as the phase flag. The runnable does not
 * reschedule itself, so blinking needs a caller that posts it again and again.
 */
package com.prilezo.gujarati;

import android.view.View;

/**
 * Each run flips timeCurrentView's visibility, so repeated runs make it blink.
 */
final class ViewBlinkRunnable59863 implements Runnable
{
	final Audio59863 activity;
	
	ViewBlinkRunnable59863(Audio59863 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// With no view, the flag is left unchanged as well.
		if ( activity.timeCurrentView != null )
		{
			// Reads the flag before toggling it: true shows the view now.
			if ( activity.controlsShown == true )
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			else
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			
			activity.controlsShown = !activity.controlsShown;
		}
	}
}
