/*
 * Holds one playlist track's uri, text fields and track type as an immutable value that crosses
 * Intents and Bundles as a Parcel. Two items are the same track when their uris match. The type
 * decides whether the uri names a packaged asset or something outside the app, and whether it can
 * be cached.
 */
package com.prilezo.gujarati;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Immutable; null text fields are stored as "". Parcelable only (not
 * Serializable), so Intent.putExtra and Bundle.putParcelable resolve without ambiguity.
 */
public final class AudioItem implements Parcelable
{
	/**
	 * Shared sentinel returned by empty(). Every field is empty and the type is ASSET, so
	 * shouldShareUri and isDownloadable are both false for it.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String description;
	private final TrackType trackType;

	/**
	 * @param uri asset file name (relative to the playlist folder) or remote URL.
	 * @throws IllegalArgumentException if trackType is null.
	 */
	public AudioItem(final String uri, final String title, final String artist, final String album,
			final String year, final String description, final TrackType trackType) {
		if (trackType == null) {
			throw new IllegalArgumentException("trackType is null");
		}
		// Null becomes "", so the getters never return null and writeToParcel never writes a null
		// string.
		this.uri = nonNull(uri);
		this.title = nonNull(title);
		this.artist = nonNull(artist);
		this.album = nonNull(album);
		this.year = nonNull(year);
		this.description = nonNull(description);
		this.trackType = trackType;
	}

	private static String nonNull(final String s) {
		return s == null ? "" : s;
	}

	/**
	 * Sentinel for "no current item". Its uri is empty, so it matches no real item.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * True when both items are non-null and have the same uri.
	 */
	public static boolean isSameTrack(final AudioItem a, final AudioItem b) {
		// Only uri is compared, so an item titled "A" and one titled "B" with the same uri count
		// as the same track. A null argument gives false, even when both are null.
		return a != null && b != null && a.uri.equals(b.uri);
	}

	public boolean isSameTrack(final AudioItem other) {
		return isSameTrack(this, other);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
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

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	/** True when the uri means something outside the app, i.e. the item is not an asset. */
	public boolean shouldShareUri() {
		return !isAsset();
	}

	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** True for a remote file, which the cache service can download. */
	public boolean isDownloadable() {
		return trackType == TrackType.REMOTE_FILE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Fields go out in constructor order, and createFromParcel reads them back in that same
		// order, so a new field must go at the same place in both.
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		dest.writeString(description);
		// The enum is stored by name. createFromParcel rebuilds it with valueOf, which throws for
		// a name TrackType does not have.
		dest.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			// Read in the order writeToParcel wrote.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
