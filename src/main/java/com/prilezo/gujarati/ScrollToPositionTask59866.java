/*
 * Holds Audio59866 and a ScrollView. trackInfoScrollY is read only when this runs, so a value
 * saved after construction but before running is the one applied.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll of the track-info view; x is always 0.
 */
final class ScrollToPositionTask59866
  implements Runnable
{
  final Audio59866 audio;
  final ScrollView scrollView;
  
  ScrollToPositionTask59866(Audio59866 paramAudio59866, ScrollView paramScrollView)
  {
    this.audio = paramAudio59866;
    this.scrollView = paramScrollView;
  }
  
  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
