/*
 * Receives stream metadata for one track and turns it into the track-info dialog. It dismisses
 * dialog 3, clears the pending task reference, fills the activity's track-info fields, shows
 * dialog 2 and logs an analytics event.
 */
package com.prilezo.gujarati;

final class StreamMetadataCallback implements OnStreamInfoListener {
    final Audio59873 audio;
    final AudioItem item;

    StreamMetadataCallback(Audio59873 audioVar, AudioItem audioItem) {
        audio = audioVar;
        item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        // Both null and the shared empty StreamInfo fall back to the plain item title with a blank
        // stream summary.
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // The song title goes below a blank line. For example, with "\n" as the separator,
                // title "Radio" and song "Tune" give "Radio\n\nTune".
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // The status reads online for any nonzero value and offline for zero. It is followed,
            // one per line, by current/unique listeners, peak listeners, max listeners and
            // bitrate.
            audio.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + lineSeparator + audio.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())}) + lineSeparator + audio.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(streamInfo.getPeakListeners())}) + lineSeparator + audio.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(streamInfo.getMaxListeners())}) + lineSeparator + audio.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(streamInfo.getBitrate())});
        }
        // Streams carry no artist, album or year, so these are blanked in case they hold a
        // previous track's values.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // The scroll position is reset so the dialog opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
