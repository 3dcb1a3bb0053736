/*
 * Fallback that opens dialog 2 showing only the item's title and description, with artist, album,
 * year and shoutcast emptied, after removing dialog 3 and restoring time updates; it logs its own
 * analytics label.
 */
package com.prilezo.gujarati;

final class ShowTrackInfoErrorTask implements Runnable {

	final Audio59863 	audio;
	final AudioItem		item;

	ShowTrackInfoErrorTask(Audio59863 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	public void run() {
		audio.removeDialog(3);
		audio.reEnableTimeUpdate();
		audio.resetProgressState();

		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.verifyTrackInfoDialog();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
