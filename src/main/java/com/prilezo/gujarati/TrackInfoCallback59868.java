/*
 * Completes a metadata lookup for Audio59868 using the same fields that ShoutcastInfoHandler59868
 * writes for streams, so both paths share dialog 2. The loader reference and trackInfoItem are
 * both cleared, and every field is set before showDialog(2), with the event logged under
 * "MediaMetadata".
 */
package com.prilezo.gujarati;

/**
 * Fills the track-info fields from the loaded metadata and then opens dialog 2.
 */
final class TrackInfoCallback59868 implements OnMetadataListener {
  final Audio59868 activity;
  final AudioItem track;

  TrackInfoCallback59868(Audio59868 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void onMetadata(TrackMetadata metadata) {
    this.activity.removeDialog(3);
    this.activity.trackInfoLoader = null;
    // The title always comes from the track, never from the metadata.
    this.activity.trackInfoTitle = this.track.getTitle();
    // Null metadata leaves artist, album and year blank instead of null.
    if (metadata != null) {
      this.activity.trackInfoArtist = metadata.getArtist();
      this.activity.trackInfoAlbum = metadata.getAlbum();
      this.activity.trackInfoYear = metadata.getYear();
    } else {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }

    // Cleared so stream statistics from an earlier track do not show here.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();
    // The stored scroll offset goes back to 0 for the new content.
    this.activity.trackInfoScrollY = 0;
    // The dialog's cancel and click listeners clear this flag again.
    this.activity.showingTrackInfo = true;
    this.activity.trackInfoItem = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
