/*
 * Clears the activity's showingTrackInfo flag on any click in the dialog it listens to, whichever
 * button was pressed.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Audio59862 activity;
	
	DialogClickListener(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.showingTrackInfo = false;
	}
}
