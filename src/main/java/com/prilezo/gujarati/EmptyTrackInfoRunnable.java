/*
 * Opens track-info dialog 2 for an item whose metadata could not be read. It removes dialog 3,
 * drops the task reference and takes the title and description from the item. Artist, album, year
 * and shoutcast fields are blanked, and an analytics event is logged.
 */
package com.prilezo.gujarati;

final class EmptyTrackInfoRunnable implements Runnable {
    EmptyTrackInfoRunnable(Audio59870 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        // Here trackInfoItem is cleared before the fields are set; the listeners clear it after
        // trackInfoScrollY.
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // A zero offset makes ScrollToOffsetRunnable put the dialog text back at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Audio59870 audio;
    final AudioItem item;
}
