package com.prilezo.gujarati;

import android.widget.SeekBar;

/**
 * Ties Audio59869's seek bar to the audio service, seeking on each user progress change while
 * isPlayingPlaylist() is true. With no service bound, a drag changes neither playback nor the
 * label. The empty touch callbacks mean seeks go out throughout a drag, not only on release.
 */
final class SeekBarChangeListener59869 implements SeekBar.OnSeekBarChangeListener {
  final Audio59869 activity;

  SeekBarChangeListener59869(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromuser) {
    // Only user drags act here. Progress set in code passes fromuser false, so it never triggers a
    // seek.
    if (fromuser && this.activity.audioService != null) {
      if (this.activity.isPlayingPlaylist())
        this.activity.audioService.seekTo(progress);
      // The time label follows the thumb even when no seek is sent.
      Audio59869.showCurrentTime(this.activity, TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekbar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekbar) {
  }
}
