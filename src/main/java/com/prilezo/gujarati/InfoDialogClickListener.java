/*
 * Clears showingTrackInfo on any button click, whatever the index n is, so both a click and a
 * cancel reset the flag.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener
{
    final Audio59860 activity;
    
    InfoDialogClickListener(final Audio59860 activity) {
        this.activity = activity;
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
