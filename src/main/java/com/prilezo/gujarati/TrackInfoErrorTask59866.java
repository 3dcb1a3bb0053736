/*
 * Failure runnable for Audio59866. It removes dialog 3, clears the pending lookup, fills the
 * track-info fields from the item with blanks elsewhere, and opens dialog 2 logged as the error
 * path.
 */
package com.prilezo.gujarati;

/**
 * Fallback when metadata can't be read: the dialog still opens, with only the item's title and
 * link.
 */
final class TrackInfoErrorTask59866
  implements Runnable
{
  final Audio59866 audio;
  final AudioItem item;
  
  TrackInfoErrorTask59866(Audio59866 paramAudio59866, AudioItem paramAudioItem)
  {
    this.audio = paramAudio59866;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // These are the two fields TrackInfoCancelListener59866 checks and clears, so a cancel
    // arriving afterwards finds no task and does nothing.
    this.audio.trackInfoTask = null;
    this.audio.trackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
