package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog resets showingTrackInfo, just as pressing its button does.
 */
final class SecondaryInfoDialogCancelListener implements DialogInterface.OnCancelListener
{
    final Audio59861 activity;
    
    SecondaryInfoDialogCancelListener(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
