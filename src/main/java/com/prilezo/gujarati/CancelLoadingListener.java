package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {

	final Audio59863	audio;

	CancelLoadingListener(Audio59863 audio) {
		this.audio = audio;
	}

	/**
	 * Does nothing when no track-info task exists. Otherwise it cancels the task with interrupt
	 * and forgets the task and the item.
	 */
	public void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.resetProgressState();
			audio.reEnableTimeUpdate();
			audio.removeDialog(3);
		}
	}

}
