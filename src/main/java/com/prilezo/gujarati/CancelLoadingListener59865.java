/*
 * Cancel listener for dialog 3 of an Audio59865 activity; unlike its Audio59864 counterpart, it
 * writes the activity's task and pending item fields directly.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelLoadingListener59865 implements DialogInterface.OnCancelListener {
  CancelLoadingListener59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no pending task nothing is undone; otherwise the task is cancelled, interrupting it if
    // running, and the loading dialog closed.
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      // Nulling the task makes a repeated cancel a no-op, since the guard above then fails.
      activity.trackInfoTask = null;
      activity.pendingTrackInfoItem = null;
      activity.removeDialog(3);
    }
  }

  final Audio59865 activity;
}
