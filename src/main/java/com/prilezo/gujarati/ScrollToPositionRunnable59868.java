/*
 * Holds Audio59868 and its track info ScrollView, and each time it runs it scrolls that view to
 * the vertical offset the activity keeps in trackInfoScrollY.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

final class ScrollToPositionRunnable59868 implements Runnable {
  final Audio59868 activity;
  final ScrollView trackInfoView;

  ScrollToPositionRunnable59868(Audio59868 activity, ScrollView trackInfoView) {
    this.activity = activity;
    this.trackInfoView = trackInfoView;
  }

  @Override
  public final void run() {
    // trackInfoScrollY is read when this runs, not when it is built. The horizontal offset is
    // always 0.
    this.trackInfoView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
