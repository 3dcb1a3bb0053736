/*
 * Copies the service position of Audio59873 into its seek bar and time label on each run. While
 * audio plays, it then posts the activity's progressRunnable one second later.
 */
package com.prilezo.gujarati;

final class ProgressUpdateTask59873 implements Runnable {
    final Audio59873 audio;

    ProgressUpdateTask59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    public final void run() {
        // With no service there is no update and no repost, and the same holds for a missing seek
        // bar, so the chain stops until progressRunnable is posted again.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Reschedules itself every 1000 ms only while playing, so updates stop on pause or
                // stop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
