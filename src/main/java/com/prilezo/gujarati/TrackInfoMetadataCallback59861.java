/*
 * Success callback for Audio59861's metadata lookup. It closes dialog 3, fills the track-info
 * fields from the metadata and the item, resets scroll, clears the pending item and task, and
 * opens dialog 2 with the metadata analytics label.
 */
package com.prilezo.gujarati;

/**
 * Copies looked-up metadata into the track info fields and shows dialog 2. When the metadata is
 * null, artist, album and year become empty strings.
 */
final class TrackInfoMetadataCallback59861 implements OnMetadataListener {
    final Audio59861 activity;
    final AudioItem trackItem;
    
    TrackInfoMetadataCallback59861(final Audio59861 activity, final AudioItem trackItem) {
        this.activity = activity;
        this.trackItem = trackItem;
    }
    
    @Override
    public void onMetadata(final TrackMetadata trackInfoMetadata) {
        this.activity.removeDialog(3);
        // The item is cleared first and the task just before showDialog(2), the reverse of the
        // error path's order; both are null once dialog 2 opens.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.trackItem.getTitle();
        if (trackInfoMetadata != null) {
            // A non-null TrackMetadata passes each tag through unchanged, including any tag it
            // holds as null. TrackMetadata.empty() therefore yields null artist, album and year,
            // and only a null object gives empty strings.
            this.activity.trackInfoArtist = trackInfoMetadata.getArtist();
            this.activity.trackInfoAlbum = trackInfoMetadata.getAlbum();
            this.activity.trackInfoYear = trackInfoMetadata.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Reset so stream details from an earlier lookup never show for this track.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackItem.getDescription();
        // The fields must be assigned before the refresh reads them, and the refresh must run
        // before dialog 2 opens.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
