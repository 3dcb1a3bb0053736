/*
 * When the track-info progress dialog is cancelled, it stops any pending lookup with interruption,
 * clears its item and task references, and dismisses dialog 3.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio59872 audio;

    TaskCancelDialogListener(Audio59872 audioVar) {
        audio = audioVar;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no task pending, cancelling does nothing.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
