/*
 * Cancel listener holding the Audio59865 activity given at construction, paired with
 * DismissOnClickListener59865 so either way of closing clears the flag.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled, for example with Back.
 */
final class DismissOnCancelListener59865 implements DialogInterface.OnCancelListener {
  DismissOnCancelListener59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }

  final Audio59865 activity;
}
