package com.prilezo.gujarati;

/**
 * Fills the track info dialog from read tag metadata. With none, artist, album and year are blank,
 * and title and location come from the item.
 */
final class MetadataTrackInfoCallback implements MetadataListener2 {
  MetadataTrackInfoCallback(Audio59865 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata trackMetadata) {
    activity.removeDialog(3);
    Audio59865.clearTrackInfoState(activity);

    activity.trackInfoTitle = item.getTitle();
    if (trackMetadata != null) {
      activity.trackInfoArtist = trackMetadata.getArtist();
      activity.trackInfoAlbum = trackMetadata.getAlbum();
      activity.trackInfoYear = trackMetadata.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoLocation = item.getLocation();

    Audio59865.updateTrackInfoViews(activity);

    activity.showingTrackInfo = true;
    Audio59865.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final AudioItem item;
  final Audio59865 activity;
}
