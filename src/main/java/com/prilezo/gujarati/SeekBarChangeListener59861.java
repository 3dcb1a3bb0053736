/*
 * Connects Audio59861's seek bar to the audio service. Each user change of progress seeks the
 * service while isPlayingPlaylist() is true, and rewrites the time label with the same value. The
 * touch start and stop callbacks do nothing, so seeks go out on every progress step of a drag, not
 * once on release.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarChangeListener59861 implements SeekBar.OnSeekBarChangeListener {
    final Audio59861 activity;
    
    SeekBarChangeListener59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    /**
     * Reacts only to user changes (b true). Programmatic setProgress calls never seek, which
     * avoids feedback from position updates.
     */
    public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // With no service bound, a drag changes neither playback nor the label.
        if (b && this.activity.audioService != null) {
            // The service seeks only while this playlist is the one playing, but the label always
            // shows the dragged time.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(n);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(n));
        }
    }
    
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
