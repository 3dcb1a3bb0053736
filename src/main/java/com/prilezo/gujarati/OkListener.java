/*
 * Holds one Audio59859 and clears showingTrackInfo on any button of the dialog it is set on. The
 * which argument is ignored.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog's button is clicked.
 */
final class OkListener implements DialogInterface.OnClickListener {
  OkListener(Audio59859 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }

  final Audio59859 activity;
}
