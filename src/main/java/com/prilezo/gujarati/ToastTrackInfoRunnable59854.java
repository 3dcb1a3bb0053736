/*
 * Reports a failed track-info lookup for Audio59854. The activity serves both as the toast's
 * context and as the owner of dialog 3, and the toast must be shown from a thread with a Looper,
 * normally the UI thread.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class ToastTrackInfoRunnable59854 implements Runnable {
    final Audio59854 activity;
    ToastTrackInfoRunnable59854(Audio59854 audio) {
        activity = audio;
    }
    @Override
    public final void run() {
        // Removes the progress dialog and shows a long toast in place of the track info dialog.
        activity.removeDialog(3); // track info progress dialog
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
