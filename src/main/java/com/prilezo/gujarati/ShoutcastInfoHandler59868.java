/*
 * Turns a finished stream-info lookup into text for Audio59868's track info dialog. It removes
 * dialog 3, drops the loader reference, writes the trackInfo fields and only then calls
 * showDialog(2), so the dialog is built from fields that are already set. Artist, album and year
 * are always blanked, and the description always comes from the item, whatever the lookup
 * returned.
 */
package com.prilezo.gujarati;

/**
 * Same as ShoutcastInfoHandler, for Audio59868. A null result or the empty instance gives the
 * plain title.
 */
final class ShoutcastInfoHandler59868
  implements OnStreamInfoListener
{
  final Audio59868 audio;
  /**
   * The item whose title and description feed the dialog.
   */
  final AudioItem item;
  
  ShoutcastInfoHandler59868(Audio59868 paramAudio59868, AudioItem paramAudioItem)
  {
    this.audio = paramAudio59868;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    this.audio.removeDialog(3);
    // The loader reference is released on every outcome, including a failed lookup.
    this.audio.trackInfoLoader = null;
    // Empty is tested by identity, so only the instance from StreamInfo.empty() counts, not
    // another instance with the same values.
    if ((paramStreamInfo == null) || (paramStreamInfo == StreamInfo.empty()))
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    else
    {
      String str = System.getProperty("line.separator");
      // A non-empty stream title goes two separators below the item title, e.g. "Item" + sep + sep
      // + "Song".
      if (paramStreamInfo.getSongTitle().length() > 0) {
        this.audio.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getSongTitle());
      } else {
        this.audio.trackInfoTitle = this.item.getTitle();
      }
      String str1;
      // Any non-zero status counts as online.
      if (paramStreamInfo.getStatus() != 0) {
        str1 = this.audio.getString(R.string.metadata_status_online);
      } else {
        str1 = this.audio.getString(R.string.metadata_status_offline);
      }
      // Five lines joined by the platform separator: status, current/unique listeners, peak, max,
      // bitrate.
      this.audio.trackInfoShoutcast = (str1 + str + this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners()) }) + str + this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) }) + str + this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) }) + str + this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
    }
    // Stream info carries no artist, album or year, so these are blanked rather than left over
    // from an earlier track.
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    // The stored scroll offset restarts at 0 for each new result.
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
    // The "7.html" label sets this stream path apart from the metadata callbacks, which log
    // "MediaMetadata".
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
