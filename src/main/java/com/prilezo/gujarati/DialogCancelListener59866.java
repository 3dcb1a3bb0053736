/*
 * Holds the Audio59866 activity given at construction and, on cancel, clears its showingTrackInfo;
 * DialogClickListener59866 does the same for button clicks.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Resets the flag when the dialog is cancelled by back or an outside touch.
 */
final class DialogCancelListener59866
  implements DialogInterface.OnCancelListener
{
  final Audio59866 audio;
  
  DialogCancelListener59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.audio.showingTrackInfo = false;
  }
}
