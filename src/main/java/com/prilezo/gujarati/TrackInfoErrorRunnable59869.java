/*
 * Failure path for Audio59869. It closes dialog 3, releases infoLoadTask and pendingItem, replaces
 * all six track-info strings with the item's title and description or blanks, and then opens
 * dialog 2.
 */
package com.prilezo.gujarati;

/**
 * Used when metadata cannot be read. Opens dialog 2 with only the title and detail, and every
 * other field blank.
 */
final class TrackInfoErrorRunnable59869 implements Runnable {
  final Audio59869 activity;
  final AudioItem track;

  TrackInfoErrorRunnable59869(Audio59869 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void run() {
    this.activity.removeDialog(3);
    this.activity.infoLoadTask = null;
    this.activity.pendingItem = null;
    this.activity.trackInfoTitle = this.track.getTitle();
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.track.getDescription();
    // The scroll position is reset with the text so the dialog does not keep an earlier track's
    // offset.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
    // This event label separates this path from the metadata path.
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
