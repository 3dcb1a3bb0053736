/*
 * Cancel handling for Audio59859: backing out of its loading dialog ends infoTask and forgets
 * trackInfoItem.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class ProgressCancelListener59859 implements DialogInterface.OnCancelListener {
  ProgressCancelListener59859(Audio59859 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // With no running fetch nothing is undone; otherwise the fetch is cancelled, interrupting it if
    // running, and the loading dialog closed.
    if (activity.infoTask != null) {
      activity.infoTask.cancel(true);
      // Cleared so that a second cancel finds no task and does nothing.
      activity.infoTask = null;
      activity.trackInfoItem = null;
      activity.removeDialog(3);
    }
  }

  final Audio59859 activity;
}
