/*
 * Fills the screen's track-info fields from the received metadata and the item, then removes
 * dialog 3, shows dialog 2 and logs an analytics event. Null metadata leaves artist, album and
 * year empty, while title and description always come from the item.
 */
package com.prilezo.gujarati;

final class MetadataCallback implements OnMetadataListener {

	final Audio59864	audio;
	final AudioItem		item;

	MetadataCallback(Audio59864 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata metadata) {
		audio.removeDialog(3);
		Audio59864.clearTrackInfoTask(audio);

		audio.trackInfoTitle = item.getTitle();

		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		// The shoutcast field is emptied on every call, with or without metadata.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		Audio59864.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio59864.clearTrackInfoItem(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}

}
