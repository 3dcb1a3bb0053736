/*
 * Failure path for Audio59865 that ends a lookup with a long toast. Unlike
 * TrackInfoFallbackRunnable59865, it leaves trackInfoTask and pendingTrackInfoItem set.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user that no track info could be found.
 */
final class TrackInfoToastRunnable59865 implements Runnable {
  TrackInfoToastRunnable59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio59865 activity;
}
