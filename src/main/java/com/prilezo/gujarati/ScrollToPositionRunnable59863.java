/*
 * Scrolls the given ScrollView to the vertical offset stored in Audio59863's scrollPosition, with
 * the horizontal offset fixed at 0.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Reads scrollPosition when run, not when posted.
 */
final class ScrollToPositionRunnable59863 implements Runnable {

	final Audio59863 	audio;
	final ScrollView 	view;

	ScrollToPositionRunnable59863(Audio59863 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	public void run() {
		view.scrollTo(0, audio.scrollPosition);
	}

}
