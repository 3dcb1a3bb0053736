/*
 * Scrolls the given ScrollView to the vertical offset held in the activity's scrollPosition, read
 * when the runnable runs, with horizontal offset 0.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio59849 audio;
    ScrollToPositionRunnable(Audio59849 activity, ScrollView view) {
        audio = activity;
        scrollView = view;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.scrollPosition);
    }
}
