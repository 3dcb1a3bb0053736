package com.prilezo.gujarati;

import android.widget.SeekBar;

/**
 * Ties Audio59865's seek bar to its audio service, seeking while isPlayingPlaylist() is true and
 * labelling the thumb with TimeFormatter. With no service bound, nothing changes. The empty touch
 * callbacks mean a seek is sent on every progress step of a drag.
 */
final class SeekBarListener59865 implements SeekBar.OnSeekBarChangeListener {
  SeekBarListener59865(Audio59865 activity) {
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
      activity.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

  final Audio59865 activity;
}
