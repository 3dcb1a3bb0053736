/*
 * Holds Audio59858 and its ScrollView. trackInfoScrollY is read when this runs, so a value changed
 * after construction but before running is the one applied.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Restores the track info view to its saved vertical scroll offset.
 */
final class ScrollRunnable implements Runnable {
  ScrollRunnable(Audio59858 activity, ScrollView scrollView) {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, activity.trackInfoScrollY);
  }

  final ScrollView scrollView;
  final Audio59858 activity;
}
