/*
 * Cancel listener bound at construction to one Audio59862 activity, whose showingTrackInfo field
 * it writes when the dialog is cancelled.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * On cancel, only showingTrackInfo is reset; nothing else changes.
 */
final class DialogCancelListener59862 implements DialogInterface.OnCancelListener
{
	final Audio59862 activity;
	
	DialogCancelListener59862(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.activity.showingTrackInfo = false;
	}
}
