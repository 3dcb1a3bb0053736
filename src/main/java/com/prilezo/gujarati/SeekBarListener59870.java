/*
 * Ties Audio59870's seek bar to its audio service, sending a seek for each user progress change
 * only when the activity's canSeek() allows it. With no service bound, nothing changes, and the
 * empty touch callbacks mean seeks go out throughout a drag.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarListener59870 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user changes act. Progress set from code reports flag false and is ignored.
        if(flag && audio.audioService != null) {
            if(audio.canSeek())
                audio.audioService.seekTo(i);
            // The time label follows the drag even when canSeek() refuses the seek.
            audio.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio59870 audio;
}
