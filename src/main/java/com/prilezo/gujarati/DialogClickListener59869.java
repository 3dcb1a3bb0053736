/*
 * Click listener for an Audio59869 dialog, paired with DialogCancelListener59869; it holds only
 * the activity given at construction.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogClickListener59869 implements DialogInterface.OnClickListener {
  final Audio59869 activity;

  DialogClickListener59869(Audio59869 activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    // Any button clears the flag, the same as the cancel listener does.
    this.activity.showingTrackInfo = false;
  }
}
