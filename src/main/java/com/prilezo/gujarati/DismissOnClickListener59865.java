/*
 * Click listener holding the Audio59865 activity given at construction, paired with
 * DismissOnCancelListener59865 so either way of closing clears the flag.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked, whichever button it was.
 */
final class DismissOnClickListener59865 implements DialogInterface.OnClickListener {
  DismissOnClickListener59865(Audio59865 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.showingTrackInfo = false;
  }

  final Audio59865 activity;
}
