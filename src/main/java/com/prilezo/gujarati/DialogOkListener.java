/*
 * Clears the activity's track-info-shown flag when any button of the dialog is clicked;
 * whichButton is not checked.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio59849 activity;
    DialogOkListener(Audio59849 audio) {
        activity = audio;
    }
    @Override
    public final void onClick(DialogInterface dialog,
            int whichButton) {
        activity.trackInfoShown = false;
    }
}
