/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY, reading the offset when run rather
 * than when constructed.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    ScrollToOffsetRunnable(Audio59870 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio59870 audio;
    final ScrollView view;
}
