/*
 * Stream-info callback for Audio59872. It turns a StreamInfo into a title and a status block,
 * clears the tag fields, takes the description from the item, and only then opens dialog 2. It is
 * the stream counterpart of TrackInfoMetadataCallback59872, and both null trackInfoTask and
 * trackInfoItem.
 */
package com.prilezo.gujarati;

/**
 * Fills the Audio59872 track-info fields from stream info and opens dialog 2 after removing dialog
 * 3.
 */
final class TrackInfoListener59872 implements OnStreamInfoListener {
    TrackInfoListener59872(Audio59872 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo streamInfo) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        // Null, or the exact StreamInfo.empty() instance, gives the item title alone and no status
        // text.
        if(streamInfo != null && streamInfo != StreamInfo.empty()) {
            // Two platform line separators put a blank line between the item title and the song
            // title.
            String s = System.getProperty("line.separator");
            // An empty song title leaves just the item title. Otherwise item "News" and song
            // "Live" become "News", a blank line, "Live". The status block gets five lines with no
            // trailing separator. For example, status 0 shows the offline text, and 3 current with
            // 2 unique, 5 peak, 50 max and 64 bitrate fill the four formatted strings in that
            // order.
            if(streamInfo.getSongTitle().length() > 0)
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streamInfo.getSongTitle()).toString();
            else
                audio.trackInfoTitle = item.getTitle();
            // A nonzero stream status reads as online. The listener counts and the bitrate each
            // take one line.
            audio.trackInfoShoutcast = (new StringBuilder())
                    .append(streamInfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(s)
                    .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()),
                    Integer.valueOf(streamInfo.getUniqueListeners()))).append(s)
                    .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners()))).append(s)
                    .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners()))).append(s)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else
        {
            // Used for null or the exact empty instance; the status text is emptied so no previous
            // stream's text remains.
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so these are always cleared.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The item reference is released just before dialog 2 opens, after the task reference was
        // released at the top.
        audio.trackInfoItem = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }

    final Audio59872 audio;
    final AudioItem item;
}
