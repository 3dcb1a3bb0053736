/*
 * Finishes a stream-info lookup for Audio59864. It dismisses dialog 3, clears the task, builds the
 * title and the statistics text, resets the other track-info fields through Audio59864's static
 * helpers, and finally shows dialog 2. Null info and StreamInfo.empty() are handled alike, and the
 * event is logged under "7.html" on every outcome.
 */
package com.prilezo.gujarati;

final class StreamInfoCallback59864 implements OnStreamInfoListener {

	final Audio59864	audio;
	final AudioItem		item;

	StreamInfoCallback59864(Audio59864 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamInfo info) {
		audio.removeDialog(3);
		// The task is cleared on every outcome, whether the result is empty or not.
		Audio59864.clearTrackInfoTask(audio);

		// Null or empty info falls back to the item title and an empty stream section.
		if (info != null && info != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0) {
				// Two separators put a blank line between the item title and the stream title.
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}

			// A non-zero status reads as online. Listener counts and bitrate follow, one per line.
			audio.trackInfoShoutcast = ((info.getStatus() != 0) ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + lineSeparator + audio.getString(R.string.metadata_current_listeners, Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + lineSeparator + audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners())) + lineSeparator + audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + lineSeparator + audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}

		// Stream results carry no artist, album or year, so these are always empty.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		// The description comes from the item whether or not the lookup succeeded.
		audio.trackInfoDescription = item.getDescription();
		Audio59864.resetTrackInfoScrollY(audio);
		audio.showingTrackInfo = true;
		Audio59864.clearTrackInfoItem(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}

}
