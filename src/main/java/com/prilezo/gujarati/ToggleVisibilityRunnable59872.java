/*
 * Makes Audio59872's current-time label blink through the autoStart field it shares with the
 * activity; the runnable itself keeps no state and no timing.
 */
package com.prilezo.gujarati;

import android.view.View;

/**
 * Shows the time label when autoStart is true and hides it otherwise, then flips autoStart.
 * Repeated runs make the label blink.
 */
final class ToggleVisibilityRunnable59872 implements Runnable {
    ToggleVisibilityRunnable59872(Audio59872 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no label the flag is not flipped, so blinking resumes in the same phase once a
        // label exists.
        if(audio.timeCurrent != null) {
            if(audio.autoStart)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            boolean flag;
            if(!audio.autoStart)
                flag = true;
            else
                flag = false;
            audio.autoStart = flag;
        }
    }

    final Audio59872 audio;
}
