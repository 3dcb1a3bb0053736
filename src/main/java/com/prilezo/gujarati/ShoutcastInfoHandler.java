/*
 * Fills the track-info fields of the shared audio object from stream statistics and opens the info
 * dialog. The item given to the constructor supplies the base title and the description. The
 * callback's StreamInfo adds the current song to the title and builds a multi-line status block in
 * trackInfoShoutcast.
 */
package com.prilezo.gujarati;

final class ShoutcastInfoHandler
  implements OnStreamInfoListener
{
  final Audio59866 audio;
  final AudioItem item;
  
  ShoutcastInfoHandler(Audio59866 paramAudio59866, AudioItem paramAudioItem)
  {
    this.audio = paramAudio59866;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    // A null result and the empty StreamInfo are handled alike: plain item title and no status
    // block.
    if ((paramStreamInfo == null) || (paramStreamInfo == StreamInfo.empty()))
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    else
    {
      String str = System.getProperty("line.separator");
      if (paramStreamInfo.getSongTitle().length() > 0) {
        // Example: item title "Radio X" and song "Song" give "Radio X", a blank line, then "Song"
        // on its own line.
        this.audio.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamInfo.getSongTitle());
      } else {
        this.audio.trackInfoTitle = this.item.getTitle();
      }
      String str1;
      // Any nonzero status counts as online; only 0 selects the offline text.
      if (paramStreamInfo.getStatus() != 0) {
        str1 = this.audio.getString(R.string.metadata_status_online);
      } else {
        str1 = this.audio.getString(R.string.metadata_status_offline);
      }
      // Five lines joined by the line separator: status, current and unique listeners, peak,
      // maximum, then bitrate, each formatted from a string resource.
      this.audio.trackInfoShoutcast = (str1 + str + this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getCurrentListeners()), Integer.valueOf(paramStreamInfo.getUniqueListeners()) }) + str + this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getPeakListeners()) }) + str + this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramStreamInfo.getMaxListeners()) }) + str + this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramStreamInfo.getBitrate()) }));
    }
    // Artist, album and year are always empty here, since StreamInfo supplies none of them.
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "7.html");
  }
}
