/*
 * Dialog button handler for Audio59858 that resets showingTrackInfo, the flag PostErrorRunnable
 * sets when it shows the track info dialog.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog's button is clicked.
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
  PositiveClickListener(Audio59858 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }

  final Audio59858 activity;
}
