/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

	final Audio59863	audio;

	CancelDialogListener(Audio59863 audio) {
		this.audio = audio;
	}

	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

}
