/*
 * On dialog cancel, interrupts any pending track-info task, clears the task and its item, and
 * removes dialog 3; with no task it does nothing.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    CancelTaskDialogListener(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if(audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio59870 audio;
}
