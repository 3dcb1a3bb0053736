/*
 * Click listener for an Audio59870 dialog, paired with DialogCancelListener59870; it holds only
 * the activity given at construction.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogClickListener59870 implements DialogInterface.OnClickListener {
    DialogClickListener59870(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The button index is ignored; every button clears showingTrackInfo.
        audio.showingTrackInfo = false;
    }

    final Audio59870 audio;
}
