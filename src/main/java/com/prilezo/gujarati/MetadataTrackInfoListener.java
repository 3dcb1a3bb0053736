/*
 * Handles a finished metadata lookup for one AudioItem. It closes the progress dialog and fills
 * the activity's track fields from the metadata and the item. It then marks track info as shown,
 * opens the track info dialog and logs an event.
 */
package com.prilezo.gujarati;

final class MetadataTrackInfoListener implements OnMetadataListener {
    final Audio59849 audio;
    final AudioItem item;
    MetadataTrackInfoListener(Audio59849 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void onMetadata(TrackMetadata metadata) {
        audio.removeDialog(3); // track info progress dialog
        audio.trackInfoTask = null;
        audio.trackTitle = item.getTitle();
        // Null metadata blanks artist, album and genre so nothing from an earlier track is kept.
        if (metadata != null) {
            audio.trackArtist = metadata.getArtist();
            audio.trackAlbum = metadata.getAlbum();
            audio.trackGenre = metadata.getGenre();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        audio.streamDetails = "";
        audio.trackImagePath = item.getDescription();
        // Zero resets the saved offset that ScrollToPositionRunnable applies.
        audio.scrollPosition = 0;
        audio.trackInfoShown = true;
        audio.trackInfoItem = null;
        audio.showDialog(2); // track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
