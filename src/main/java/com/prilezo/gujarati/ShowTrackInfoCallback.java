/*
 * Handles metadata for a chosen item: it removes dialog 3, restores time updates, fills the
 * track-info fields from the metadata and the item, checks the dialog, marks track info as
 * showing, resets the progress state and opens dialog 2, then logs an analytics event.
 */
package com.prilezo.gujarati;

final class ShowTrackInfoCallback implements OnMetadataListener {

	final Audio59863 	audio;
	final AudioItem		item;

	ShowTrackInfoCallback(Audio59863 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata metadata) {
		audio.removeDialog(3);
		audio.reEnableTimeUpdate();

		audio.trackInfoTitle = item.getTitle();

		// Null metadata leaves artist, album and year empty, while title and description still come
		// from the item.
		if (metadata != null) {
			audio.trackInfoArtist = metadata.getArtist();
			audio.trackInfoAlbum = metadata.getAlbum();
			audio.trackInfoYear = metadata.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		// Emptied on every call, whatever the metadata holds.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.verifyTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.resetProgressState();
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
