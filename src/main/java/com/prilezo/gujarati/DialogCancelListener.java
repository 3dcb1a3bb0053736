/*
 * Clears the activity's track-info-shown flag when the dialog it is attached to is cancelled, so
 * track info no longer counts as showing.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio59849 activity;
    DialogCancelListener(Audio59849 audio) {
        activity = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.trackInfoShown = false;
    }
}
