/*
 * Receives a track's metadata and opens track-info dialog 2. It first removes dialog 3 and clears
 * the task reference. The title and description always come from the item. The scroll offset is
 * reset to 0, trackInfoItem is cleared, and an analytics event is logged.
 */
package com.prilezo.gujarati;

final class MetadataListener implements OnMetadataListener {
    MetadataListener(Audio59870 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with artist, album and year left blank.
        if(trackmetadata != null) {
            audio.trackInfoArtist = trackmetadata.getArtist();
            audio.trackInfoAlbum = trackmetadata.getAlbum();
            audio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }

    final Audio59870 audio;
    final AudioItem item;
}
