/*
 * UI-thread tick for Audio59860: copies the service's playback position into the seek bar and the
 * time label, then posts positionUpdater one second later while the service still plays.
 */
package com.prilezo.gujarati;

/**
 * Moves the seek bar and time label to the service position, and reposts itself every second while
 * playing.
 */
final class PositionRunnable implements Runnable {
    final Audio59860 activity;
    
    PositionRunnable(final Audio59860 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        // With no bound service or no seek bar nothing is updated and nothing is posted, so the
        // ticking stops.
        if (this.activity.audioService != null && this.activity.seekBar != null) {
            final int position = this.activity.audioService.getPosition();
            // A position of -1 means none is known, and the label then reads 0:00.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                Audio59860.showCurrentTime(this.activity, TimeFormatter.format(position));
            }
            else {
                this.activity.seekBar.setProgress(0);
                Audio59860.showCurrentTime(this.activity, "0:00");
            }
            // Rescheduling stops once playback pauses or stops.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
        }
    }
}
