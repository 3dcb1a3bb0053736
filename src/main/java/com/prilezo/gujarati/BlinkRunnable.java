/*
 * Makes the player's current-time view blink by flipping its visibility and the finishing flag on
 * each run, doing nothing while the view is null.
 */
package com.prilezo.gujarati;

import android.view.View;

final class BlinkRunnable implements Runnable {

	final Audio59864	audio;

	BlinkRunnable(Audio59864 audio) {
		this.audio = audio;
	}

	public void run() {
		if (this.audio.currentTimeView != null) {
			if (this.audio.finishing) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.audio.finishing = !this.audio.finishing;
		}
	}

}
