/*
 * When the dialog is cancelled, cancels any running track-info task, drops it together with the
 * pending item, and removes dialog 3.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio59860 activity;
    
    ProgressDialogCancelListener(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        // Nothing happens when no task is set, so a repeated cancel does nothing more.
        if (this.activity.trackInfoTask != null) {
            // Passing true to cancel allows the running worker thread to be interrupted.
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingTrackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
