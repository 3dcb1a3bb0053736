/*
 * Makes Audio59870's current-time label blink by reading and flipping the shared autoStart flag on
 * each run; the caller decides how often it runs.
 */
package com.prilezo.gujarati;

import android.view.View;

/**
 * Each run shows the time label when autoStart is true and hides it otherwise, then flips
 * autoStart. Repeated runs make the label blink.
 */
final class ToggleVisibilityRunnable59870 implements Runnable {
    ToggleVisibilityRunnable59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no label, autoStart is left as it is, so the blink phase pauses rather than
        // advances.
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

    final Audio59870 audio;
}
