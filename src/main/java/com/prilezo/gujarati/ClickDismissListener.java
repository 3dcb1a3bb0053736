/*
 * Clears the screen's showingTrackInfo flag on a press of any dialog button, whichever was
 * pressed.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

	final Audio59863	audio;

	ClickDismissListener(Audio59863 audio) {
		this.audio = audio;
	}

	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

}
