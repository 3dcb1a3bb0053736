package com.prilezo.gujarati;

import android.content.DialogInterface;

final class LoadCancelLegacyListener implements DialogInterface.OnCancelListener {
  final Audio59868 activity;

  LoadCancelLegacyListener(Audio59868 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // Does nothing when no loader was started. Otherwise it cancels the loader and closes dialog
    // 3.
    if (this.activity.trackInfoLoader != null) {
      this.activity.trackInfoLoader.cancel(true);
      this.activity.trackInfoItem = null;
      this.activity.trackInfoLoader = null;
      this.activity.removeDialog(3);
    }
  }
}
