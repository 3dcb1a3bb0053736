/*
 * Holds Audio59861 and a ScrollView. trackInfoScrollY is read when this runs, so a value saved
 * after this was built but before it runs is the one applied.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Scrolls the info view back to the stored offset trackInfoScrollY. The x offset is always 0.
 */
final class ScrollToPositionTask59861 implements Runnable {
    final Audio59861 activity;
    final ScrollView scrollView;
    
    ScrollToPositionTask59861(final Audio59861 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
