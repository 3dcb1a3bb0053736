/*
 * Ties Audio59859's seek bar to its audio service, seeking while isPlayingPlaylist() is true. With
 * no service bound, a drag changes nothing at all. The touch callbacks are empty, so a seek is
 * sent on every progress step of a drag.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarListener59859 implements SeekBar.OnSeekBarChangeListener {
  SeekBarListener59859(Audio59859 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    // Only user drags act here; the time label follows the thumb, and the service seeks only when
    // it plays this playlist.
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

  final Audio59859 activity;
}
