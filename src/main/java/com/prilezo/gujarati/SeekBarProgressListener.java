/*
 * Turns user drags on the seek bar into seeks on the playback service; changes made by code are
 * ignored.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio59849 activity;
    SeekBarProgressListener(Audio59849 audio) {
        activity = audio;
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser && (activity.audioService != null)) {
            // The elapsed text follows the thumb even when the track is not seekable and no seek
            // is sent.
            if (activity.isSeekable()) {
                activity.audioService.seekTo(progress);
            }
            activity.setElapsedText(TimeFormatter.format(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { /* No-op */ }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { /* No-op */ }
}
