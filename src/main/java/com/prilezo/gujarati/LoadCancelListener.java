/*
 * Handles cancellation of the loading dialog: if an info-load task is running, it is cancelled,
 * the pending item and task reference are cleared, and dialog 3 is removed.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
  final Audio59869 activity;

  LoadCancelListener(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // With no task running, cancelling does nothing, and dialog 3 is not removed here.
    if (this.activity.infoLoadTask != null) {
      this.activity.infoLoadTask.cancel(true);
      this.activity.pendingItem = null;
      this.activity.infoLoadTask = null;
      this.activity.removeDialog(3);
    }
  }
}
