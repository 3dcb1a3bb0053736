/*
 * Flips the current-time view between visible and invisible each time it runs with a non-null
 * view, so scheduling it repeatedly makes the view blink.
 */
package com.prilezo.gujarati;

import android.view.View;

final class BlinkingViewTask implements Runnable {
    final Audio59861 activity;
    
    BlinkingViewTask(final Audio59861 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (this.activity.timeCurrentView != null) {
            if (this.activity.controlsShown) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so the next run shows the opposite state; a
            // null view leaves the flag unchanged.
            this.activity.controlsShown = !this.activity.controlsShown;
        }
    }
}
