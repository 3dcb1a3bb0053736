/*
 * Keeps Audio59872's seek bar and time label in step with the audio service. Each run copies the
 * service position into both and, while audio plays, reposts the activity's seekUpdater.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59872 implements Runnable {
    ProgressUpdateRunnable59872(Audio59872 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, this returns without updating or reposting, so the
        // update chain ends here until seekUpdater is posted again.
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // The service reports -1 when there is no position. The bar still gets -1, and the
                // label shows 0:00.
                if(i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // Progress updates continue at one-second steps only while playing. A pause or
                // stop ends the chain until it is posted again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
            }
        }
    }

    final Audio59872 audio;
}
