package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * On cancel, only showingTrackInfo is reset; nothing else changes.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio59862 activity;
	
	DialogCancelListener2(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.activity.showingTrackInfo = false;
	}
}
