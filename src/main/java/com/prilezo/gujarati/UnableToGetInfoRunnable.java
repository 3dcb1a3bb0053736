/*
 * Removes dialog 3 from the activity, then shows a long toast with the unable_to_get_track_info
 * message.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
	final Audio59862 activity;
	
	UnableToGetInfoRunnable(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// Remove the progress dialog
		this.activity.removeDialog(3);
		
		// Show an error
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
