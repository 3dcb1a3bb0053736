/*
 * Ends a failed Audio59861 lookup. It closes dialog 3, releases the item and task references,
 * writes every track-info field, marks the dialog as showing, and opens dialog 2 under the error
 * label.
 */
package com.prilezo.gujarati;

/**
 * Failure path of the info lookup. Dialog 2 still opens, showing only the item's title and detail.
 */
final class TrackInfoErrorTask59861 implements Runnable {
    final Audio59861 activity;
    final AudioItem trackItem;
    
    TrackInfoErrorTask59861(final Audio59861 activity, final AudioItem trackItem) {
        this.activity = activity;
        this.trackItem = trackItem;
    }
    
    @Override
    public void run() {
        this.activity.removeDialog(3);
        // These two fields are the ones TrackInfoMetadataCallback59861 also clears on success, so
        // both outcomes leave no pending lookup.
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTask = null;
        // All fields are overwritten so nothing from an earlier lookup remains in the dialog.
        this.activity.trackInfoTitle = this.trackItem.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackItem.getDescription();
        this.activity.trackInfoScrollY = 0;
        // The flag is set before showDialog(2), so it already reads true while the dialog is being
        // created.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
