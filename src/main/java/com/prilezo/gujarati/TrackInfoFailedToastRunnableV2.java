package com.prilezo.gujarati;

import android.widget.Toast;

final class TrackInfoFailedToastRunnableV2 implements Runnable {
  final Audio59869 activity;

  TrackInfoFailedToastRunnableV2(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is closed before the toast shows.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
