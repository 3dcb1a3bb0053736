/*
 * Keeps Audio59869's seek bar and time label in step with the audio service. Each run copies the
 * service position into both, then reposts the runnable held in positionUpdater while audio plays.
 * All three fields are read fresh from the activity on every run.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59869 implements Runnable {
    final Audio59869 activity;

    ProgressUpdateRunnable59869(Audio59869 a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        // A missing service or seek bar skips both the update and the repost, and that also ends
        // the update chain.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar == null) {
            } else {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position == -1) {
                    this.activity.seekBar.setProgress(position);
                    Audio59869.showCurrentTime(this.activity, "0:00");
                } else {
                    this.activity.seekBar.setProgress(position);
                    Audio59869.showCurrentTime(this.activity, TimeFormatter.format(position));
                }

                // Reposts itself every 1000 ms while playing. Once playback stops, the loop ends
                // and must be posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
            }
        }
    }
}
