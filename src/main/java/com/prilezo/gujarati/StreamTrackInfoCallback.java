/*
 * Turns fetched stream information into track info text. It closes dialog 3, clears the running
 * task, builds a title and a multi-line status summary, and shows dialog 2. A null or empty
 * StreamInfo falls back to the item's title with no summary. Artist, album and year are always
 * blank for streams.
 */
package com.prilezo.gujarati;

final class StreamTrackInfoCallback implements OnStreamInfoListener {
  StreamTrackInfoCallback(Audio59865 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStreamInfo(StreamInfo streamInfo) {
    String newline = System.getProperty("line.separator");

    activity.removeDialog(3);
    activity.trackInfoTask = null;

    // The check against StreamInfo.empty() is a reference comparison, not equals.
    if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    } else {
      // A song title is added after two line separators, for example "Station", a blank line, then
      // "Song". An empty song title leaves just the item title.
      if (streamInfo.getSongTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
      } else {
        activity.trackInfoTitle = item.getTitle();
      }

      StringBuilder buffer = new StringBuilder();
      // Any nonzero status reads as online, and zero reads as offline.
      buffer.append(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
      buffer.append(newline);
      // Each summary line is filled from a string resource with format arguments and joined by the
      // platform separator, giving five lines in all.
      buffer.append(activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
      buffer.append(newline);
      buffer.append(activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
      buffer.append(newline);
      buffer.append(activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
      buffer.append(newline);
      buffer.append(activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));

      activity.trackInfoShoutcast = buffer.toString();
    }

    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();

    activity.trackInfoScrollY = 0;

    activity.showingTrackInfo = true;
    activity.pendingTrackInfoItem = null;
    activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }

  final AudioItem item;
  final Audio59865 activity;
}
