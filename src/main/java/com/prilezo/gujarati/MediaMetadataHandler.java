/*
 * Fills the track-info fields of the shared audio object from looked-up media metadata and opens
 * the info dialog. The item given to the constructor supplies title and description, and the
 * callback supplies artist, album and year.
 */
package com.prilezo.gujarati;

final class MediaMetadataHandler
  implements OnMetadataListener
{
  final Audio59866 audio;
  final AudioItem item;
  
  MediaMetadataHandler(Audio59866 paramAudio59866, AudioItem paramAudioItem)
  {
    this.audio = paramAudio59866;
    this.item = paramAudioItem;
  }
  
  @Override
  public final void onMetadata(TrackMetadata paramTrackMetadata)
  {
    // Dialog 3 is removed and trackInfoTask cleared before any field is written.
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with artist, album and year set to empty strings.
    if (paramTrackMetadata != null)
    {
      this.audio.trackInfoArtist = paramTrackMetadata.getArtist();
      this.audio.trackInfoAlbum = paramTrackMetadata.getAlbum();
      this.audio.trackInfoYear = paramTrackMetadata.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    // Dialog 2 is shown only after every trackInfo field has been assigned.
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
  }
}
