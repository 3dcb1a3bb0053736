/*
 * Ties backing out of Audio59858's loading dialog to the track info fetch, so a user cancel also
 * ends trackInfoLoader and forgets pendingTask.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
  ProgressCancelListener(Audio59858 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no running fetch nothing is undone; otherwise the fetch is cancelled, interrupting it if
    // running, and the loading dialog closed.
    if (activity.trackInfoLoader != null) {
      activity.trackInfoLoader.cancel(true);
      // Clearing the fields lets the next track info request start fresh and makes a repeated
      // cancel a no-op.
      activity.trackInfoLoader = null;
      activity.pendingTask = null;
      activity.removeDialog(3);
    }
  }

  final Audio59858 activity;
}
