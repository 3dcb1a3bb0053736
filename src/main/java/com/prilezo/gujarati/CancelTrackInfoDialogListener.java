/*
 * When the track info progress dialog is cancelled, stops any running fetch, forgets the item and
 * task, and removes the dialog. With no task running it does nothing.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class CancelTrackInfoDialogListener implements DialogInterface.OnCancelListener {
    final Audio59849 activity;
    CancelTrackInfoDialogListener(Audio59849 audio) {
        activity = audio;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3); // track info progress dialog
        }
    }
}
