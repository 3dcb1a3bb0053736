/*
 * Cancel listener bound to one Audio59854 activity; it writes that activity's trackInfoShown field
 * and holds no other state.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class DialogCancelListener59854 implements DialogInterface.OnCancelListener {
    final Audio59854 activity;
    DialogCancelListener59854(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the track info dialog clears the flag that was set when it opened.
        activity.trackInfoShown = false;
    }
}
