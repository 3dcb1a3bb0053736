/*
 * Holds Audio59865 and a ScrollView. trackInfoScrollY is read only when this runs, so any change
 * made to it after construction but before running is applied.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Restores the track info view to its saved vertical scroll offset; horizontal offset is always
 * reset to 0.
 */
final class ScrollToPositionRunnable59865 implements Runnable {
  ScrollToPositionRunnable59865(Audio59865 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final ScrollView scrollView;
  final Audio59865 activity;
}
