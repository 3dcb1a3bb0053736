/*
 * Failure path for Audio59865. It closes the loading dialog, clears trackInfoTask and
 * pendingTrackInfoItem, fills the fields with the item's title and description, and opens the info
 * dialog.
 */
package com.prilezo.gujarati;

/**
 * Shows the track info dialog with only the item's title and location, all other fields blank; the
 * analytics label marks this as the error path.
 */
final class TrackInfoFallbackRunnable59865 implements Runnable {
  TrackInfoFallbackRunnable59865(Audio59865 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // 3 is the loading dialog, 2 the track info dialog
    activity.removeDialog(3);
    activity.trackInfoTask = null;
    // This activity keeps the pending item in pendingTrackInfoItem; TrackInfoToastRunnable59865,
    // the other failure path, leaves it set.
    activity.pendingTrackInfoItem = null;

    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Audio59865 activity;
  final AudioItem item;
}
