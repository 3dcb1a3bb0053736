/*
 * Failure path for Audio59869 that ends a track-info request with a toast in place of dialog 2,
 * leaving the task, item and showingTrackInfo fields unchanged.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class TrackInfoFailedToastRunnable59869 implements Runnable {
  final Audio59869 activity;

  TrackInfoFailedToastRunnable59869(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed before the toast shows.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
