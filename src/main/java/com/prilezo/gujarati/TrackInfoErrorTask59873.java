/*
 * Runnable for Audio59873's failed metadata read. It shares the dialog-3-then-dialog-2 order of
 * TrackInfoMetadataCallback59873 and fills the fields only from the item;
 * UnableToGetTrackInfoTask59873 is the toast-only alternative.
 */
package com.prilezo.gujarati;

final class TrackInfoErrorTask59873 implements Runnable {
    final Audio59873 audio;
    final AudioItem item;

    TrackInfoErrorTask59873(Audio59873 audioVar, AudioItem audioItem) {
        audio = audioVar;
        item = audioItem;
    }

    /**
     * Fallback when metadata cannot be read: dialog 2 shows only the item's title and details, and
     * all metadata fields are blanked.
     */
    public final void run() {
        audio.removeDialog(3);
        // Unlike the toast runnable, this path releases the task and item, as the metadata
        // callback does.
        audio.trackInfoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
