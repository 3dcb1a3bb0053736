/*
 * Turns parallel track arrays into AudioItems and wraps them in a Playlist with the id, title,
 * modes and owner class name set through the chained setters. build moves a volatile state from
 * PENDING to RUNNING to FINISHED or FAILED through the synchronized changeState, while cancel may
 * set CANCELLED from another thread. build polls that state between entries and fetchList polls it
 * between lines, so a cancel makes build return null. A build runs at most once: a later call
 * finds the state no longer PENDING.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from the four parallel track arrays (files, titles, descriptions, types).
 *
 * In the activity role (constructed with a Context) every entry becomes one item as it is, a
 * remote list included. In the playlist managers' role (constructed with an id and title) build
 * fetches every remote list entry over HTTP and puts the tracks it lists in its place; build then
 * runs on a worker thread and may be cancelled from another.
 *
 * A remote list is an extended M3U text: "#EXTM3U", then for each track "#EXTINF:-1,Title" and
 * the track's absolute URL on the next line.
 */
public class PlaylistExpander
{
	/**
	 * Used as both the connect timeout and the per-read timeout of each remote list fetch, so a
	 * stalled server fails the build after 15 s without data.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	/** True in the managers' role: remote lists are fetched and replaced by their tracks. */
	private final boolean expandRemoteLists;

	/**
	 * The managers' constructor sets it and setPath may replace it; in the activity role it stays
	 * null unless setPath is called.
	 */
	private String id;
	private final String title;
	private PlaylistLoadMode loadMode;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private String ownerClassName;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] types;

	/** Written by cancel on another thread while build runs. */
	private volatile TaskState state = TaskState.PENDING;

	/**
	 * Constructor for the activity role; the track arrays come through setTrackResources.
	 *
	 * @param context The calling activity.
	 */
	public PlaylistExpander(final Context context) {
		this.expandRemoteLists = false;
		this.title = null;
	}

	/**
	 * Constructor for the playlist managers' role.
	 *
	 * @param id Id of the playlist, which is also its asset folder.
	 * @param title Title of the playlist.
	 */
	public PlaylistExpander(final String id, final String title) {
		this.expandRemoteLists = true;
		this.id = id;
		this.title = title;
	}

	/**
	 * @param path Id of the playlist, e.g. "Audio59858/playlist_456958_492409_59858"; also its
	 * asset folder.
	 */
	public PlaylistExpander setPath(final String path) {
		this.id = path;
		return this;
	}

	/**
	 * Reads the four track arrays from the resources.
	 */
	public PlaylistExpander setTrackResources(final Context context, final int filesResId, final int titlesResId,
			final int descriptionsResId, final int typesResId) {
		final Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	/**
	 * Sets the four track arrays. files[i], titles[i], descriptions[i] and types[i] make one entry;
	 * the types are the words TrackType.fromString reads.
	 */
	public PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
			final String[] types) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	public PlaylistExpander setLoadMode(final PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlaylistMode(final PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(final RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setOwnerClassName(final String ownerClassName) {
		this.ownerClassName = ownerClassName;
		return this;
	}

	/**
	 * Builds the playlist; blocks while remote lists are fetched.
	 *
	 * @return Playlist with the set id, title and modes, or null if the expander was cancelled, a
	 * remote list could not be fetched, or a type is no track type word.
	 */
	public Playlist build() {
		// Only a PENDING expander may start; a cancelled, running or finished one returns null at
		// once.
		if (!changeState(TaskState.PENDING, TaskState.RUNNING)) {
			return null;
		}
		final List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			// No files array gives an empty playlist, not a failure; files sets the entry count,
			// and the other arrays may be shorter (see entry).
			final int count = (files == null) ? 0 : files.length;
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					return null;
				}
				final TrackType type = TrackType.fromString(entry(types, i));
				// Example: with the id and title constructor, a remote list entry whose M3U lists
				// three tracks adds three items carrying that entry's description; with the
				// Context constructor it adds one item for the list itself.
				if (expandRemoteLists && type.isRemoteList()) {
					items.addAll(fetchList(files[i], entry(descriptions, i)));
				} else {
					items.add(new AudioItem(files[i], entry(titles, i), null, null, null, entry(descriptions, i), type));
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			// A malformed URL, a failed fetch or a type fromString rejects ends the whole build;
			// items already collected are dropped.
			e.printStackTrace();
			// Stays CANCELLED if cancel got in first, so the state records the cancel rather than
			// the fault.
			changeState(TaskState.RUNNING, TaskState.FAILED);
			return null;
		}
		// Fails when cancel arrived during a fetch; fetchList then returned a partial list, and
		// this check keeps that partial playlist from being returned.
		if (!changeState(TaskState.RUNNING, TaskState.FINISHED)) {
			return null;
		}

		final Playlist playlist = new Playlist(id, title, items);
		playlist.setLoadMode(loadMode);
		playlist.setPlaylistMode(playlistMode);
		playlist.setRepeatMode(repeatMode);
		playlist.setOwnerClassName(ownerClassName);
		return playlist;
	}

	/**
	 * Stops a pending or running build, which then returns null. Safe to call from any thread.
	 */
	public void cancel() {
		// PENDING is tried before RUNNING so that a build starting between the two calls is still
		// caught by the second; a finished or failed expander is left as it is.
		changeState(TaskState.PENDING, TaskState.CANCELLED);
		changeState(TaskState.RUNNING, TaskState.CANCELLED);
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Compare-and-set under the expander's lock, so build and cancel cannot both win a transition
	 * out of the same state.
	 */
	private synchronized boolean changeState(final TaskState from, final TaskState to) {
		if (state != from) {
			return false;
		}
		state = to;
		return true;
	}

	/** The entry at index, or null past the end of a shorter array. */
	private static String entry(final String[] array, final int index) {
		// For example, with three files and two titles the third entry gets a null title.
		return ((array != null) && (index < array.length)) ? array[index] : null;
	}

	/**
	 * Fetches a remote list.
	 *
	 * @param url Address of the extended M3U text.
	 * @param description Description given to each listed track.
	 * @return List of its tracks as remote files, titled by their #EXTINF lines; fewer if the
	 * expander was cancelled meanwhile.
	 */
	private List<AudioItem> fetchList(final String url, final String description) throws IOException {
		final List<AudioItem> tracks = new ArrayList<AudioItem>();
		// new URL throws MalformedURLException, an IOException, for a bad address, so build
		// reports it like a network failure.
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String trackTitle = null;
				String line;
				// Cancel is checked after each line is read, so a cancelled fetch stops early and
				// returns the tracks found so far.
				while (((line = reader.readLine()) != null) && !isCancelled()) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						final int comma = line.indexOf(',');
						// For "#EXTINF:-1,Song A" the title is "Song A"; an #EXTINF line without a
						// comma gives null. The title waits for the next URL line.
						trackTitle = (comma < 0) ? null : line.substring(comma + 1).trim();
					} else if ((line.length() > 0) && !line.startsWith("#")) {
						// Any other non-blank line not starting with # is taken as a track URL, so
						// #EXTM3U and other tags are skipped. Resetting the title gives a URL with
						// no #EXTINF before it a null title.
						tracks.add(new AudioItem(line, trackTitle, null, null, null, description, TrackType.REMOTE_FILE));
						trackTitle = null;
					}
				}
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
		return tracks;
	}
}
