/*
 * Receives the result of a stream-info lookup for one track. It closes the loading dialog (3) and
 * fills the activity's track-info fields: a title and a block of stream statistics text. It then
 * marks the info as showing and opens dialog 2. Clearing infoLoadTask and pendingItem tells the
 * activity that no lookup is pending.
 */
package com.prilezo.gujarati;

final class StreamInfoTrackCallback implements OnStreamInfoListener {
  final Audio59869 activity;
  final AudioItem track;

  StreamInfoTrackCallback(Audio59869 activity, AudioItem track) {
    this.activity = activity;
    this.track = track;
  }

  @Override
  public final void onStreamInfo(StreamInfo info) {
    this.activity.removeDialog(3);
    this.activity.infoLoadTask = null;
    // When the info is null or is the empty sentinel, only the track's own title is shown, with no
    // statistics text.
    if ((info == null) || (info == StreamInfo.empty())) {
      this.activity.trackInfoTitle = this.track.getTitle();
      this.activity.trackInfoShoutcast = "";
    } else {
      String str = System.getProperty("line.separator");
      // A non-empty song title goes below the track title, separated by a blank line.
      if (info.getSongTitle().length() > 0) {
        this.activity.trackInfoTitle = (this.track.getTitle() + str + str + info.getSongTitle());
      } else {
        this.activity.trackInfoTitle = this.track.getTitle();
      }
      // A status of 0 reads as offline and anything else as online. Below it, on separate lines,
      // come the current/unique listeners, peak, maximum and bitrate.
      this.activity.trackInfoShoutcast = (((info.getStatus() != 0) ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + str + this.activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()) }) + str + this.activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(info.getPeakListeners()) }) + str + this.activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(info.getMaxListeners()) }) + str + this.activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(info.getBitrate()) }));
    }

    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.track.getDescription();
    // Resets scrolling so the new info opens at its top.
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.pendingItem = null;
    this.activity.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
