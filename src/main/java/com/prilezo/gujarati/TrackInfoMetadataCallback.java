/*
 * Receives metadata read for one track and fills the activity's track-info fields before showing
 * dialog 2: artist, album and year come from the metadata, and title and description come from the
 * item. It removes dialog 3 first and logs an analytics event last.
 */
package com.prilezo.gujarati;

final class TrackInfoMetadataCallback implements OnMetadataListener {
    final Audio59860 activity;
    final AudioItem trackItem;
    
    TrackInfoMetadataCallback(final Audio59860 activity, final AudioItem trackItem) {
        this.activity = activity;
        this.trackItem = trackItem;
    }
    
    @Override
    public void onMetadata(final TrackMetadata trackInfoMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.trackItem.getTitle();
        // Null metadata leaves all three tag fields as empty strings.
        if (trackInfoMetadata != null) {
            this.activity.trackInfoArtist = trackInfoMetadata.getArtist();
            this.activity.trackInfoAlbum = trackInfoMetadata.getAlbum();
            this.activity.trackInfoYear = trackInfoMetadata.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The stream text is always emptied here, so stream details from a previous dialog are not
        // shown.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackItem.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Clearing trackInfoTask marks the lookup as finished, so a later
        // ProgressDialogCancelListener has nothing to cancel.
        this.activity.trackInfoTask = null;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
