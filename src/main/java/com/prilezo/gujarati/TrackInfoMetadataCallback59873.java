/*
 * Success callback for Audio59873's metadata lookup. It removes dialog 3, drops the task, writes
 * the title, tags, description and scroll position, drops the item, and opens dialog 2 under the
 * metadata label.
 */
package com.prilezo.gujarati;

/**
 * Fills the track-info fields from the loaded metadata, then removes dialog 3 and shows dialog 2
 * with the result.
 */
final class TrackInfoMetadataCallback59873 implements OnMetadataListener {
    final Audio59873 audio;
    final AudioItem item;

    TrackInfoMetadataCallback59873(Audio59873 audioVar, AudioItem audioItem) {
        audio = audioVar;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with artist, album and year blank rather than
        // null.
        if (metadata != null) {
            // Tags pass through unchanged, so a TrackMetadata holding null, such as
            // TrackMetadata.empty(), puts null here, unlike the blank strings of the else branch.
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
