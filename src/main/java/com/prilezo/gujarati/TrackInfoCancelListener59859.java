/*
 * Resets only the showingTrackInfo flag of an Audio59859 activity when a dialog is cancelled;
 * dialogs and any pending lookup are left as they are.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled, for example with Back.
 */
final class TrackInfoCancelListener59859 implements DialogInterface.OnCancelListener {
  TrackInfoCancelListener59859(Audio59859 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    activity.showingTrackInfo = false;
  }

  final Audio59859 activity;
}
