/*
 * Cancel listener bound to one Audio59873 activity, paired with DialogOkListener59873; the dialog
 * argument is never read.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener59873 implements DialogInterface.OnCancelListener {
    final Audio59873 audio;

    DialogCancelListener59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Cancelling the dialog must clear the flag, just as the OK button does.
     */
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
