/*
 * Refreshes the seek bar and elapsed text from the playback position. While playing, it posts
 * activity.progressUpdater again after one second, a polling loop that ends on the first run where
 * the service is not playing. Without a seek bar it refreshes the controls instead.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable implements Runnable {
    final Audio59854 activity;
    ProgressUpdateRunnable(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                final int progress = activity.audioService.getPosition();
                // A position of -1 still goes to the bar, but the text shows 0:00.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setElapsedText(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setElapsedText("0:00");
                }
                // Keep updating once a second while playing
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            } else {
                activity.updatePlaybackControls();
            }
        }
    }
}
