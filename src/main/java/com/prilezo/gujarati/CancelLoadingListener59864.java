/*
 * Cancel listener for dialog 3 of an Audio59864 activity; it acts only while a track info task is
 * pending, using the static clearing helpers of Audio59864.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelLoadingListener59864 implements DialogInterface.OnCancelListener {
  CancelLoadingListener59864(Audio59864 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no pending task nothing is undone; otherwise the task is cancelled, interrupting it if
    // running, and the loading dialog closed.
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      Audio59864.clearTrackInfoTask(activity);
      Audio59864.clearTrackInfoItem(activity);
      // removeDialog, unlike dismiss, drops the dialog, so the next showDialog(3) builds a new
      // one.
      activity.removeDialog(3);
    }
  }

  final Audio59864 activity;
}
