/*
 * Each run shows or hides the current-time view according to the finishing flag, then flips that
 * flag, so repeated runs make it blink; a null view skips everything.
 */
package com.prilezo.gujarati;

final class BlinkIndicatorTask implements Runnable {
    final Audio59873 audio;

    BlinkIndicatorTask(Audio59873 audioVar) {
        audio = audioVar;
    }

    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.finishing) {
                audio.currentTimeView.setVisibility(0);
            } else {
                audio.currentTimeView.setVisibility(4);
            }
            audio.finishing = !audio.finishing;
        }
    }
}
