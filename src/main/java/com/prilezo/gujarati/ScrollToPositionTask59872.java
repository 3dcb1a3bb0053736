/*
 * Holds Audio59872 and a ScrollView and scrolls the view to the activity's trackInfoScrollY, which
 * is read when this runs, so later changes to the field still count.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToPositionTask59872 implements Runnable {
    final Audio59872 audio;

    final ScrollView scrollView;

    ScrollToPositionTask59872(Audio59872 audioVar, ScrollView scrollView2) {
        audio = audioVar;
        scrollView = scrollView2;
    }

    /**
     * Restores the saved vertical offset; the horizontal position is always reset to 0.
     */
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
