/*
 * Position refresher for Audio59865: reads the service position, shows it on the seek bar and,
 * formatted by TimeFormatter, in the current time label, and posts positionRunnable again while
 * playback runs.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59865 implements Runnable {
  ProgressUpdateRunnable59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // If either guard fails the method returns without a post, so a missing service or seek bar
    // ends the chain of posts.
    if (activity.audioService != null) {
      if (activity.seekBar != null) {
        int pos = activity.audioService.getPosition();

        // The service reports -1 when it has no position; the bar gets -1 as well, which SeekBar
        // clamps to 0, and the label shows 0:00.
        if (pos != -1) {
          activity.seekBar.setProgress(pos);
          activity.setCurrentTime(TimeFormatter.format(pos));
        } else {
          activity.seekBar.setProgress(pos);
          activity.setCurrentTime("0:00");
        }

        // Reschedules itself every second only while playing; after a pause or stop, updates end
        // until started again.
        if (activity.audioService.isPlaying()) {
          activity.seekBar.postDelayed(activity.positionRunnable, 1000);
        }
      }
    }
  }

  final Audio59865 activity;
}
