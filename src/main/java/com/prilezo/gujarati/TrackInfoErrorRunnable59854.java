/*
 * Ends a failed track-info lookup on Audio59854 in a fixed order: it closes dialog 3, clears the
 * task and item references, loads the item's fields, sets trackInfoShown, and only then opens
 * dialog 2.
 */
package com.prilezo.gujarati;

/**
 * Used when metadata cannot be read. The dialog shows just the item's title and image, and the
 * other fields are empty.
 */
final class TrackInfoErrorRunnable59854 implements Runnable {
    final Audio59854 audio;
    final AudioItem item;
    TrackInfoErrorRunnable59854(Audio59854 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void run() {
        audio.removeDialog(3); // track info progress dialog
        // Both references are cleared so that no finished lookup stays attached to the activity.
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamDetails = "";
        audio.trackImagePath = item.getDescription();
        audio.trackInfoShown = true;
        audio.showDialog(2); // track info dialog
        // The third argument tells analytics the dialog came from the error path.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
