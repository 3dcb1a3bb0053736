/*
 * Connects cancelling Audio59873's progress dialog to its track-info task; the listener shares
 * trackInfoTask and trackInfoItem with the activity and clears both.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class TaskCancelDialogListener59873 implements DialogInterface.OnCancelListener {
    final Audio59873 audio;

    TaskCancelDialogListener59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Cancelling dialog 3 interrupts the track-info task and clears its state; nothing happens
     * when no task exists.
     */
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
