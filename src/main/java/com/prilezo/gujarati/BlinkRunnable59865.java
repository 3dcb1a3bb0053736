/*
 * Each run flips the Audio59865 current-time label between shown and hidden, using the activity's
 * finishing flag as the blink phase shared across runs; a null label skips the run and leaves the
 * flag as it was.
 */
package com.prilezo.gujarati;

import android.view.View;

/**
 * Toggles the current-time label between visible and invisible on each run; finishing holds which
 * way the next run goes.
 */
final class BlinkRunnable59865 implements Runnable {
  BlinkRunnable59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (activity.timeCurrentView != null) {
      if (activity.finishing) {
        activity.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        activity.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      activity.finishing = !activity.finishing;
    }
  }

  final Audio59865 activity;
}
