/*
 * Cancel listener for an Audio59870 dialog; it holds the activity given at construction and
 * ignores the DialogInterface it is passed.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener59870 implements DialogInterface.OnCancelListener {
    DialogCancelListener59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Cancelling clears showingTrackInfo, just as a button click does in DialogClickListener59870.
        audio.showingTrackInfo = false;
    }

    final Audio59870 audio;
}
