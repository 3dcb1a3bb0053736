/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; the 1 passed to
 * makeText is Toast.LENGTH_LONG.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    TrackInfoErrorToastRunnable(Audio59870 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio59870 audio;
}
