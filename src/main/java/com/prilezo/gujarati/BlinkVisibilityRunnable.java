/*
 * Each run flips the activity's current-time view between visible (0) and invisible (4) and
 * inverts the shared loading flag, so repeated runs make it blink.
 */
package com.prilezo.gujarati;

final class BlinkVisibilityRunnable implements Runnable {
  final Audio59869 activity;

  BlinkVisibilityRunnable(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.currentTimeView != null) {
      if (this.activity.loading)
        this.activity.currentTimeView.setVisibility(0);
      else {
        this.activity.currentTimeView.setVisibility(4);
      }
      this.activity.loading = (this.activity.loading == false);
    }
  }
}
