/*
 * Scrolls the given ScrollView to the activity's stored vertical offset; trackInfoScrollY is read
 * when the task runs, not when it is built.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio59860 activity;
    final ScrollView scrollView;
    
    ScrollToPositionTask(final Audio59860 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
