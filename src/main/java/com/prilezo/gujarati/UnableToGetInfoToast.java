package com.prilezo.gujarati;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying track info could not be got; unlike the error
 * task, it opens no info dialog.
 */
final class UnableToGetInfoToast implements Runnable {
    final Audio59860 activity;
    
    UnableToGetInfoToast(final Audio59860 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
