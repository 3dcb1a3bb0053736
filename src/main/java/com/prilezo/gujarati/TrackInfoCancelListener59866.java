/*
 * Aborts a running track-info lookup on Audio59866 when the dialog is cancelled, and clears the
 * task and item fields that the result runnables also reset.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Cancelling dialog 3 stops the pending track-info task.
 */
final class TrackInfoCancelListener59866
  implements DialogInterface.OnCancelListener
{
  final Audio59866 audio;
  
  TrackInfoCancelListener59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // With no task, this does nothing and dialog 3 is not removed here.
    if (this.audio.trackInfoTask != null)
    {
      // true allows the task's thread to be interrupted.
      this.audio.trackInfoTask.cancel(true);
      // Both references are dropped so that the next request starts with no task or item left
      // over.
      this.audio.trackInfoItem = null;
      this.audio.trackInfoTask = null;
      this.audio.removeDialog(3);
    }
  }
}
