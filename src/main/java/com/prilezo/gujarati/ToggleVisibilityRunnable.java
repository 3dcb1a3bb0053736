/*
 * Blinks a view: each run applies the visibility blinkVisible asks for and then flips the flag, so
 * repeated runs alternate visible and invisible. It does not reschedule itself.
 */
package com.prilezo.gujarati;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio59854 activity;
    ToggleVisibilityRunnable(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
