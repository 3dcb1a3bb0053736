/*
 * Cancel listener for an Audio59869 dialog, paired with DialogClickListener59869; it keeps only
 * the activity reference given at construction.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener59869 implements DialogInterface.OnCancelListener {
  final Audio59869 activity;

  DialogCancelListener59869(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling and clicking both clear this flag, so it drops however the dialog closes.
    this.activity.showingTrackInfo = false;
  }
}
