/*
 * Holds Audio59873 and a ScrollView and scrolls the view to the activity's trackInfoScrollY, which
 * is read when this runs, so later changes to the field still count.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToPositionTask59873 implements Runnable {
    final Audio59873 audio;

    final ScrollView scrollView;

    ScrollToPositionTask59873(Audio59873 audioVar, ScrollView scrollView2) {
        audio = audioVar;
        scrollView = scrollView2;
    }

    /**
     * Restores the saved vertical offset of the track info; the horizontal position is always
     * reset to 0.
     */
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
