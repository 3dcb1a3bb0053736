package com.prilezo.gujarati;

import android.widget.SeekBar;

/**
 * Ties Audio59864's seek bar to its audio service, seeking while isPlayingPlaylist() is true. The
 * label text comes from Audio59864.formatTime and is shown through setCurrentTimeFor. With no
 * service bound, nothing changes, and the empty touch callbacks mean a seek on every drag step.
 */
final class SeekBarListener59864 implements SeekBar.OnSeekBarChangeListener {
  SeekBarListener59864(Audio59864 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    // Only user drags act here, because setProgress calls from code arrive with fromTouch false.
    // The time label follows the thumb even when no playlist is playing, but seeking happens only
    // then.
    if (fromTouch && activity.audioService != null) {
      if (activity.isPlayingPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      Audio59864.setCurrentTimeFor(activity, Audio59864.formatTime(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

  final Audio59864 activity;
}
