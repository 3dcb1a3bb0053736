/*
 * Cancel listener bound to one Audio59872 activity, paired with DialogOkListener59872; the dialog
 * argument is never read.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener59872 implements DialogInterface.OnCancelListener {
    final Audio59872 audio;

    DialogCancelListener59872(Audio59872 audioVar) {
        audio = audioVar;
    }

    /**
     * Cancelling the dialog must clear the flag, just as the OK button does.
     */
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
