/*
 * Handles fetched track metadata by closing dialog 3 and clearing the running task. It then fills
 * the activity's track info fields from the item and the metadata, and shows dialog 2. Null
 * metadata leaves artist, album and year empty.
 */
package com.prilezo.gujarati;

final class MetadataTrackInfoCallback implements OnMetadataListener {
  MetadataTrackInfoCallback(Audio59865 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata trackMetadata) {
    activity.removeDialog(3);
    activity.trackInfoTask = null;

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
    // Shoutcast details are always blank on this path.
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    // The pending item is cleared once its info is about to be shown.
    activity.pendingTrackInfoItem = null;
    activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }

  final AudioItem item;
  final Audio59865 activity;
}
