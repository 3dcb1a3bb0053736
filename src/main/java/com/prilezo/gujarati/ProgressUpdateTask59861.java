/*
 * Works on fields of Audio59861 that it reads on every run. audioService gives the position and
 * the play state, and seekBar and setCurrentTimeText show them. The runnable held in seekUpdater
 * is what gets posted one second later.
 */
package com.prilezo.gujarati;

/**
 * Moves the seek bar and time label to the service position, and reposts itself every second while
 * playing.
 */
final class ProgressUpdateTask59861 implements Runnable {
    final Audio59861 activity;
    
    ProgressUpdateTask59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // A missing service or seek bar skips both the update and the repost, so the chain stops
        // until seekUpdater is posted again.
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 means none is known, and the label then reads 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText("0:00");
                }
                // Rescheduling stops once playback pauses or stops, so this must be posted again
                // when playback resumes.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
                }
            }
        }
    }
}
