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
      Audio59868.access$5100(this.activity);
      Audio59868.access$4400(this.activity);
      this.activity.removeDialog(3);
    }
  }
}
