/*
 * Builds the track info content for a stream from a StreamInfo result. The title joins the item
 * title with the current song, and streamDetails lists status, listener counts and bitrate.
 * Missing or empty info falls back to the item title alone. In every case the progress dialog is
 * closed and the track info dialog shown.
 */
package com.prilezo.gujarati;

final class StreamInfoTrackListener implements OnStreamInfoListener {
    final Audio59854 audio;
    final AudioItem item;
    StreamInfoTrackListener(Audio59854 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        audio.removeDialog(3); // track info progress dialog
        audio.trackInfoTask = null;
        // empty() is compared by reference, so only that exact instance counts as empty.
        if ((streamInfo != null) && (streamInfo != StreamInfo.empty())) {
            final String n = System.getProperty("line.separator"); //$NON-NLS-1$
            final StringBuilder title = new StringBuilder();
            if (streamInfo.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Tune" give "Radio", a blank line, then
                // "Tune".
                title.append(item.getTitle())
                    .append(n)
                    .append(n)
                    .append(streamInfo.getSongTitle());
                audio.trackTitle = title.toString();
            } else {
                audio.trackTitle = item.getTitle();
            }
            title.setLength(0);
            // Any non-zero status counts as online; each of the five details sits on its own line.
            title.append(streamInfo.getStatus() != 0 ?
                    audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline))
                .append(n)
                .append(audio.getString(R.string.metadata_current_listeners,
                        streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()))
                .append(n)
                .append(audio.getString(R.string.metadata_peak_listeners,
                        streamInfo.getPeakListeners()))
                .append(n)
                .append(audio.getString(R.string.metadata_max_listeners,
                        streamInfo.getMaxListeners()))
                .append(n)
                .append(audio.getString(R.string.metadata_bitrate,
                        streamInfo.getBitrate()));
            audio.streamDetails = title.toString();
        } else {
            audio.trackTitle = item.getTitle();
            audio.streamDetails = "";
        }
        // This path always blanks artist, album and genre, and unlike the metadata path leaves
        // scrollPosition untouched.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.trackImagePath = item.getDescription();
        audio.trackInfoShown = true;
        audio.trackInfoItem = null;
        audio.showDialog(2); // track info dialog
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
