/*
 * Listener for a stream status lookup that an Audio59860 activity started for one AudioItem. On
 * the result it closes dialog 3, drops the activity's task and pending item references, writes
 * every trackInfo field the info dialog reads, and then shows dialog 2. Every field is written on
 * both paths, so nothing from an earlier lookup survives.
 */
package com.prilezo.gujarati;

/**
 * Builds the info dialog text for a live stream from its status data. A null or empty result shows
 * only the item title.
 */
final class InfoFetchCallback implements OnStreamInfoListener {
    final Audio59860 activity;
    final AudioItem trackItem;
    
    InfoFetchCallback(final Audio59860 activity, final AudioItem trackItem) {
        this.activity = activity;
        this.trackItem = trackItem;
    }
    
    @Override
    public void onStreamInfo(final StreamInfo streamInfo) {
        // removeDialog rather than dismiss, so dialog 3 is built from scratch the next time it is
        // shown.
        this.activity.removeDialog(3);
        // The lookup is finished, so its task and item references are cleared before the result
        // dialog opens.
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            this.activity.trackInfoTitle = this.trackItem.getTitle();
            this.activity.trackInfoShoutcast = "";
        }
        else {
            // A blank line separates the item title from the stream's song title.
            final String property = System.getProperty("line.separator");
            // E.g. title "Radio X" and song "Artist - Song" give "Radio X", a blank line, then
            // "Artist - Song".
            if (streamInfo.getSongTitle().length() > 0) {
                this.activity.trackInfoTitle = this.trackItem.getTitle() + property + property + streamInfo.getSongTitle();
            }
            else {
                // An empty song title leaves the item title with no trailing separators.
                this.activity.trackInfoTitle = this.trackItem.getTitle();
            }
            // Online for any nonzero status. The lines are status, current and unique listeners,
            // peak, max and bitrate, one per line.
            this.activity.trackInfoShoutcast = ((streamInfo.getStatus() != 0) ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + property + this.activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + property + this.activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + property + this.activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + property + this.activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }
        // Stream info carries no artist, album or year, so these are blanked.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        // The description always comes from the item, whatever the lookup returned.
        this.activity.trackInfoDescription = this.trackItem.getDescription();
        // Each new result opens scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag already reads true while the dialog is built.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The label "7.html" marks a stream status result, as opposed to the "MediaMetadata" label
        // used by InfoResultListener.
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
