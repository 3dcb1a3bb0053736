/*
 * Click listener bound to one Audio59873 activity, paired with DialogCancelListener59873; the
 * dialog and button index are never read.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogOkListener59873 implements DialogInterface.OnClickListener {
    final Audio59873 audio;

    DialogOkListener59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Clears the flag so the track-info dialog no longer counts as showing.
     */
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
