/*
 * When the dialog it listens to is cancelled, does nothing unless trackInfoTask is set. Otherwise
 * it cancels that task, calls prepareTrackInfo, clears the track info and removes dialog 3.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	final Audio59862 activity;
	
	TrackInfoCancelListener(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if ( this.activity.trackInfoTask != null )
		{
			// Cancel the task
			this.activity.trackInfoTask.cancel(true);
			this.activity.prepareTrackInfo();
							
			// Reset the dialog
			this.activity.clearTrackInfo();
			this.activity.removeDialog(3);
		}
	}
}
