/*
 * Click listener bound to one Audio59872 activity, paired with DialogCancelListener59872; the
 * dialog and button index are never read.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogOkListener59872 implements DialogInterface.OnClickListener {
    final Audio59872 audio;

    DialogOkListener59872(Audio59872 audioVar) {
        audio = audioVar;
    }

    /**
     * Clears the flag so the track-info dialog no longer counts as showing.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
