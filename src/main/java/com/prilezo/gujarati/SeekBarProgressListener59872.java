/*
 * Sends user drags on Audio59872's seek bar to its audio service and its time label, and seeks
 * only when isPlayingCurrentPlaylist() is true; a null service makes every change a no-op.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarProgressListener59872 implements SeekBar.OnSeekBarChangeListener {
    final Audio59872 audio;

    SeekBarProgressListener59872(Audio59872 audioVar) {
        audio = audioVar;
    }

    /**
     * Programmatic progress changes are ignored. The service seeks only while this playlist plays,
     * but the time label always follows the thumb.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingCurrentPlaylist()) {
                // The progress is passed as the position in the same milliseconds TimeFormatter
                // reads, e.g. 90000 is 1:30.
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
