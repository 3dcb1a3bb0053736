/*
 * Click listener bound to one Audio59854 activity, paired with DialogCancelListener59854, so both
 * ways of closing clear trackInfoShown.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogOkListener59854 implements DialogInterface.OnClickListener {
    final Audio59854 activity;
    DialogOkListener59854(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void onClick(DialogInterface dialog,
            int whichButton) {
        // Any button closes the dialog, so whichButton is ignored and the shown flag cleared.
        activity.trackInfoShown = false;
    }
}
