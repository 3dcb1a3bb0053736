/*
 * Keeps a hidden flag and sets the screen's current-time view to match it. A run while that view
 * is null changes nothing, not even the flag.
 */
package com.prilezo.gujarati;

import android.view.View;

final class BlinkRunnable59858 implements Runnable {

	final Audio59858	audio;
	/**
	 * Starts false, so the first run hides the view.
	 */
	private boolean		hidden;

	BlinkRunnable59858(Audio59858 audio) {
		this.audio = audio;
	}

	/**
	 * Each run flips visibility once. The timer runs it again and again while playback is paused,
	 * so the time text blinks.
	 */
	public void run() {
		if (this.audio.currentTimeView != null) {
			this.audio.currentTimeView.setVisibility(this.hidden ? View.VISIBLE : View.INVISIBLE);
			this.hidden = !this.hidden;
		}
	}

}
