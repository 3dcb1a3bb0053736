/*
 * Keeps a hidden flag for the screen's timeCurrent view, and a run while that view is null changes
 * neither of them.
 */
package com.prilezo.gujarati;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible, so the timer's repeated runs
 * make it blink while playback is paused.
 */
final class BlinkRunnable59860 implements Runnable {
    final Audio59860 activity;
    /**
     * Starts false, so the first run hides the view and the next one shows it again.
     */
    private boolean hidden;
    
    BlinkRunnable59860(final Audio59860 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (this.activity.timeCurrent != null) {
            this.activity.timeCurrent.setVisibility(this.hidden ? View.VISIBLE : View.INVISIBLE);
            this.hidden = !this.hidden;
        }
    }
}
