/*
 * An immutable value for one parsed status-page result: every field is final and set only by the
 * package-private constructor, and empty() hands out one shared instance for failures. The
 * callbacks compare results against that instance and format the counts into the track info
 * dialog.
 */
package com.prilezo.gujarati;

/**
 * The seven fields of a SHOUTcast v1 status page (7.html), in the page's order: current listeners,
 * stream status (0 offline, 1 online), peak, max and unique listeners, bitrate and song title.
 */
public final class StreamInfo
{
	// Callers test for this very instance with ==, so empty() must always return it.
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	/**
	 * The callbacks show any non-zero value as online, not only 1.
	 */
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Values are stored as given, with no range checks, so negative counts pass through; only a
	 * null title is replaced.
	 */
	StreamInfo(final int currentListeners, final int status, final int peakListeners, final int maxListeners, final int uniqueListeners, final int bitrate, final String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// Callers call length() on the title, so it is never null.
		this.songTitle = (songTitle != null) ? songTitle : "";
	}

	/**
	 * The shared result when the status page could not be fetched or parsed.
	 */
	public static StreamInfo empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * 1 while the source is connected (online), 0 otherwise.
	 */
	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	/**
	 * In kbit/s.
	 */
	public int getBitrate() {
		return bitrate;
	}

	/**
	 * The current song title; "" when the server sends none.
	 */
	public String getSongTitle() {
		return songTitle;
	}
}
