/*
 * Runs when track info could not be read: removes dialog 3, clears the pending item and the task,
 * and shows dialog 2 with only the item's title and description. It then logs an analytics event
 * whose label marks the failure.
 */
package com.prilezo.gujarati;

final class TrackInfoErrorTask implements Runnable {
    final Audio59860 activity;
    final AudioItem trackItem;
    
    TrackInfoErrorTask(final Audio59860 activity, final AudioItem trackItem) {
        this.activity = activity;
        this.trackItem = trackItem;
    }
    
    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.trackItem.getTitle();
        // Each tag field and the stream text are blanked so no earlier track's artist, album, year
        // or stream details remain.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.trackItem.getDescription();
        // The scroll offset is reset so the dialog opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
