/*
 * Cancel listener for Audio59861's loading dialog that ends trackInfoTask and forgets the item it
 * was fetching.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * When a lookup is pending, cancelling stops it with an interrupt request and removes both
 * dialogs.
 */
final class ProgressDialogCancelListener59861 implements DialogInterface.OnCancelListener
{
    final Audio59861 activity;
    
    ProgressDialogCancelListener59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        // When no task is pending the cancel does nothing, so the dialog state is left untouched.
        if (this.activity.trackInfoTask != null) {
            // cancel(true) lets a running task be interrupted; the dialog is removed without
            // waiting for the task to end.
            this.activity.trackInfoTask.cancel(true);
            // Clearing the task and item lets a later lookup start and makes a repeated cancel do
            // nothing.
            this.activity.trackInfoTask = null;
            this.activity.trackInfoItem = null;
            this.activity.removeDialog(3);
        }
    }
}
