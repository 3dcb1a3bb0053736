/*
 * Shows dialog 2 with only the item's title and description. All other track info fields are
 * blanked and the pending task and item are cleared through the activity's static helpers first.
 */
package com.prilezo.gujarati;

final class TrackInfoFallbackRunnable implements Runnable {
  TrackInfoFallbackRunnable(Audio59864 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    // 3 is the loading dialog, 2 the track info dialog
    activity.removeDialog(3);
    Audio59864.clearTrackInfoTask(activity);
    Audio59864.clearTrackInfoItem(activity);

    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();

    Audio59864.resetTrackInfoScrollY(activity);

    // The flag is set before showDialog so the dialog counts as showing when it appears.
    activity.showingTrackInfo = true;
    activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }

  final Audio59864 activity;
  final AudioItem item;
}
