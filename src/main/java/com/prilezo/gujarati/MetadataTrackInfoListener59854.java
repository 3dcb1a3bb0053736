/*
 * Turns one metadata result for one AudioItem into the Audio59854 fields that dialog 2 shows. It
 * first closes progress dialog 3 and drops the task reference. The item gives the title and the
 * image path, which is its description. The metadata gives artist, album and genre.
 */
package com.prilezo.gujarati;

/**
 * Fills the track info fields from received metadata and opens the track info dialog. Null
 * metadata gives empty strings, not nulls.
 */
final class MetadataTrackInfoListener59854 implements OnMetadataListener {
    final Audio59854 audio;
    final AudioItem item;
    MetadataTrackInfoListener59854(Audio59854 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void onMetadata(TrackMetadata metadata) {
        audio.removeDialog(3); // track info progress dialog
        // Cleared before any field is filled, so the screen no longer counts the task as running
        // once its result has arrived.
        audio.trackInfoTask = null;
        audio.trackTitle = item.getTitle();
        if (metadata != null) {
            audio.trackArtist = metadata.getArtist();
            audio.trackAlbum = metadata.getAlbum();
            audio.trackGenre = metadata.getGenre();
        } else {
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackGenre = "";
        }
        // Stream details come from stream info, so a metadata result clears them.
        audio.streamDetails = "";
        // The image path is the item's description, not a metadata field, so it is set whether or
        // not metadata arrived.
        audio.trackImagePath = item.getDescription();
        // Set before showDialog; the dialog's OK and cancel listeners clear it.
        audio.trackInfoShown = true;
        // The pending item is dropped because the fields set above now carry its data to the
        // dialog.
        audio.trackInfoItem = null;
        audio.showDialog(2); // track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
