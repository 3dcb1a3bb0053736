/*
 * Fallback when track info cannot be read: closes the progress dialog and clears the task and
 * item. It then opens the track info dialog with only the item's title and description, blanks the
 * other fields, resets the scroll to the top and logs an error-labelled event.
 */
package com.prilezo.gujarati;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio59849 audio;
    final AudioItem item;
    TrackInfoErrorRunnable(Audio59849 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void run() {
        audio.removeDialog(3); // track info progress dialog
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamDetails = "";
        audio.trackImagePath = item.getDescription();
        audio.scrollPosition = 0;
        audio.trackInfoShown = true;
        audio.showDialog(2); // track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
