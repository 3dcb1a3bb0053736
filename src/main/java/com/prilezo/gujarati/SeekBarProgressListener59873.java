/*
 * Sends user drags on Audio59873's seek bar to its audio service and its time label, and seeks
 * only when isServicePlayingPlaylist() is true; a null service makes every change a no-op.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarProgressListener59873 implements SeekBar.OnSeekBarChangeListener {
    final Audio59873 audio;

    SeekBarProgressListener59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Programmatic progress changes are ignored. The service seeks only while it plays this
     * playlist, but the time label always follows the thumb.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isServicePlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The progress is read as milliseconds, e.g. a thumb at 125000 shows 2:05.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
