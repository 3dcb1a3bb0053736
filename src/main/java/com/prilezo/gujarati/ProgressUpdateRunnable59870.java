/*
 * Keeps Audio59870's seek bar and time label in step with the audio service. Each run copies the
 * service position into both and, while audio plays, reposts the activity's progressUpdater.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59870 implements Runnable {
    ProgressUpdateRunnable59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service or no seek bar, this returns without updating or reposting, so the
        // update chain ends here until progressUpdater is posted again.
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 means there is none. The bar is still set to it, but the label
                // shows 0:00.
                if(i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else
                {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // Posts progressUpdater one second later only while playing. Otherwise the updates
                // stop here until something posts it again.
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }

    final Audio59870 audio;
}
