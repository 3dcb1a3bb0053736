/*
 * Reacts to seek bar changes: a user-made progress value is sent to the audio service as a seek
 * position and shown as formatted current time.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio59860 activity;
    
    SeekBarChangeListener(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // Only user changes (b true) act, so setting progress from code does not seek; the seek
        // needs this playlist to be active, but the time label updates either way.
        if (b && this.activity.audioService != null) {
            if (this.activity.isPlaylistActive()) {
                this.activity.audioService.seekTo(n);
            }
            Audio59860.showCurrentTime(this.activity, TimeFormatter.format(n));
        }
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
