/*
 * Toast-only failure path for Audio59861. Unlike TrackInfoErrorTask59861, it neither clears
 * trackInfoItem and trackInfoTask nor changes any track-info field.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast (duration 1 is LENGTH_LONG) in place of the info dialog.
 */
final class UnableToGetInfoToast59861 implements Runnable {
    final Audio59861 activity;
    
    UnableToGetInfoToast59861(final Audio59861 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
