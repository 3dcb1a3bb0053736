/*
 * Lists four track sources and maps the configuration word for each to a constant, with three
 * predicates that each test for one constant.
 */
package com.prilezo.gujarati;

import java.util.Locale;

/**
 * Where a track comes from. Parsed from the words of the "_track_types" string arrays.
 */
public enum TrackType
{
	/** A file in the app's assets ("asset"). */
	ASSET,
	/** A remote file that can be streamed or downloaded ("file"). */
	REMOTE_FILE,
	/** A live radio or Shoutcast stream ("stream"). */
	LIVE_STREAM,
	/** A remote list that expands into more tracks ("list"). */
	REMOTE_LIST;

	/**
	 * Parses a track type word, ignoring case and surrounding blanks.
	 *
	 * @throws IllegalArgumentException for null or an unknown word.
	 */
	public static TrackType fromString(final String word) {
		// Locale.US keeps the lowercasing independent of the device language. For example, "
		// Stream " becomes "stream" and yields LIVE_STREAM, while null becomes the empty key and
		// reaches the exception.
		final String key = word == null ? "" : word.trim().toLowerCase(Locale.US);

		if ("asset".equals(key)) {
			return ASSET;
		}
		if ("file".equals(key)) {
			return REMOTE_FILE;
		}
		if ("stream".equals(key)) {
			return LIVE_STREAM;
		}
		if ("list".equals(key)) {
			return REMOTE_LIST;
		}
		throw new IllegalArgumentException("Unknown track type: " + word);
	}

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/** True for assets, which are never downloaded. */
	public boolean isLocal() {
		return this == ASSET;
	}

	public boolean isRemoteList() {
		return this == REMOTE_LIST;
	}
}
