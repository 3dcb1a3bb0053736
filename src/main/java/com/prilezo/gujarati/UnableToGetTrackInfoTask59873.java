/*
 * Failure runnable for Audio59873 that only touches dialogs, leaving trackInfoTask, trackInfoItem
 * and every track-info field as they were.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

final class UnableToGetTrackInfoTask59873 implements Runnable {
    final Audio59873 audio;

    UnableToGetTrackInfoTask59873(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Removes dialog 3 and shows a long toast instead of opening dialog 2.
     */
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
