/*
 * Chainable collector: each setter stores its argument unchanged and returns this, and build()
 * passes the six current values to a new TrackMetadata.
 */
package com.prilezo.gujarati;

/**
 * Collects the tags MediaMetadataRetriever returns, each possibly null, into a TrackMetadata.
 */
public final class TrackMetadataBuilder
{
	/**
	 * Every field starts null, so a tag that is never set reaches TrackMetadata as null.
	 */
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public TrackMetadataBuilder title(final String title) {
		this.title = title;
		return this;
	}

	public TrackMetadataBuilder artist(final String artist) {
		this.artist = artist;
		return this;
	}

	public TrackMetadataBuilder album(final String album) {
		this.album = album;
		return this;
	}

	public TrackMetadataBuilder year(final String year) {
		this.year = year;
		return this;
	}

	/**
	 * The duration as METADATA_KEY_DURATION gives it: milliseconds, as a string.
	 */
	public TrackMetadataBuilder duration(final String duration) {
		this.duration = duration;
		return this;
	}

	public TrackMetadataBuilder genre(final String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * Each call creates a new object from the current values. Later setter calls do not change
	 * objects already built, so one builder can produce several results.
	 */
	public TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
