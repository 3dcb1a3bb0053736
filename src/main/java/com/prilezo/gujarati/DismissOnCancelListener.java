/*
 * Clears the activity's showingTrackInfo flag when the dialog this listens to is cancelled.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
  DismissOnCancelListener(Audio59864 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }

  final Audio59864 activity;
}
