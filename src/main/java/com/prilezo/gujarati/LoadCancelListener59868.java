/*
 * When the loading dialog of Audio59868 is cancelled, stops its track info loader and clears the
 * loader and the pending item, so a later request starts from nothing.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class LoadCancelListener59868 implements DialogInterface.OnCancelListener {
  final Audio59868 activity;

  LoadCancelListener59868(Audio59868 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // Does nothing when no loader was started. Otherwise it cancels the loader and closes dialog
    // 3.
    if (this.activity.trackInfoLoader != null) {
      this.activity.trackInfoLoader.cancel(true);
      this.activity.trackInfoItem = null;
      // The loader field is cleared after cancel, so a second cancel finds null and does nothing.
      this.activity.trackInfoLoader = null;
      this.activity.removeDialog(3);
    }
  }
}
