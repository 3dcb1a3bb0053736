/*
 * Click listener bound to one Audio59861 activity, paired with InfoDialogCancelListener59861; it
 * reads neither the dialog nor the button index.
 */
package com.prilezo.gujarati;

import android.content.DialogInterface;

/**
 * Every button of the info dialog resets showingTrackInfo. Which button was pressed does not
 * matter.
 */
final class InfoDialogClickListener59861 implements DialogInterface.OnClickListener
{
    final Audio59861 activity;
    
    InfoDialogClickListener59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
