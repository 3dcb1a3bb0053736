/*
 * Click listener bound at construction to one Audio59866 activity; it ignores both the dialog and
 * the button index and only writes false to showingTrackInfo.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Resets the flag when a dialog button closes the dialog. Both listeners are needed so the flag
 * resets however the dialog closes.
 */
final class DialogClickListener59866
  implements DialogInterface.OnClickListener
{
  final Audio59866 audio;
  
  DialogClickListener59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
