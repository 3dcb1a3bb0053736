/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio59860 activity;
    
    InfoDialogCancelListener(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
