/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {

	final Audio59863	audio;

	UnableToGetInfoTask(Audio59863 audio) {
		this.audio = audio;
	}

	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
