/*
 * Cancel listener bound at construction to one Audio59858 activity; it writes a single field of
 * that activity and keeps no other state.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled, for example with Back.
 */
final class CancelListener implements DialogInterface.OnCancelListener {
  CancelListener(Audio59858 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }

  final Audio59858 activity;
}
