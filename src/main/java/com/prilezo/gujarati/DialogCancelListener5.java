package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    DialogCancelListener5(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // Cancelling clears showingTrackInfo, just as a button click does in DialogClickListener4.
        audio.showingTrackInfo = false;
    }

    final Audio59870 audio;
}
