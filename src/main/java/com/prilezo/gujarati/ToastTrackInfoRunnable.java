/*
 * Closes the track info progress dialog and shows a long toast saying track info could not be
 * retrieved; trackInfoTask and trackInfoItem stay as they are.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class ToastTrackInfoRunnable implements Runnable {
    final Audio59849 activity;
    ToastTrackInfoRunnable(Audio59849 audio) {
        activity = audio;
    }
    @Override
    public final void run() {
        activity.removeDialog(3); // track info progress dialog
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
