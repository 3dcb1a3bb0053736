/*
 * Holds Audio59866 and, for each user progress change with a service bound, seeks while
 * isPlayingPlaylist() is true and writes the formatted time to the label. The touch callbacks are
 * empty, so a drag sends a seek for every progress step rather than one on release. With no
 * service bound, nothing changes.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

/**
 * Seeks when the user drags the seek bar.
 */
final class SeekBarListener59866
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio59866 audio;
  
  SeekBarListener59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // The fromUser check skips the timer's own setProgress calls, which would otherwise seek
    // playback back to where it already is.
    if ((paramBoolean) && (this.audio.audioService != null))
    {
      // The label follows the drag even when no playlist is playing, but only a playing playlist
      // is seeked.
      if (this.audio.isPlayingPlaylist()) {
        this.audio.audioService.seekTo(paramInt);
      }
      this.audio.setCurrentTime(TimeFormatter.format(paramInt));
    }
  }
  
  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar) {}
  
  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar) {}
}
