/*
 * Cancel listener bound to one Audio59861 activity, paired with InfoDialogClickListener59861 so
 * both ways of closing reset the same flag.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog resets showingTrackInfo, just as pressing its button does.
 */
final class InfoDialogCancelListener59861 implements DialogInterface.OnCancelListener
{
    final Audio59861 activity;
    
    InfoDialogCancelListener59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
