/*
 * Immutable holder for six tag strings, set once through the package-private constructor, normally
 * by TrackMetadataBuilder.build(). No defaults are applied, so each getter returns exactly what
 * was passed, null included.
 */
package com.prilezo.gujarati;

/**
 * Tags read from one audio file. Any of them may be null when the file does not carry it; build
 * instances with TrackMetadataBuilder.
 */
public final class TrackMetadata
{
	/**
	 * One shared instance. A reference comparison with empty() matches only this object, never a
	 * separately built object whose tags are all null.
	 */
	private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String duration;
	private final String genre;

	TrackMetadata(final String title, final String artist, final String album, final String year, final String duration, final String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * The shared result for a file whose tags could not be read: every tag is null.
	 */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}
}
