/*
 * Holds a fixed item list copied at construction, a current index into it, and a play order array.
 * shuffle permutes that array, and advance and moveToPrevious walk it. positionOf maps an item
 * index back to its place in the order. Modes and state default to SEQUENTIAL, OFF and Stopped,
 * and the setters map null to those defaults. isSamePlaylist compares only id and owner class,
 * which is how a reloaded copy is matched with a live instance. A static cache, guarded by its own
 * lock, keeps the isExpandable result per types array resource.
 */
package com.prilezo.gujarati;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, play modes and the playback state. The service,
 * the activity and the PlaylistAdapter share one instance.
 *
 * Item indexes never change: they are also the adapter positions. Shuffling only changes a
 * separate play order (a permutation of the indexes) that advance and moveToPrevious follow.
 */
public final class Playlist
{
	/** isExpandable results, keyed by the types array resource id. */
	private static final Map<Integer, Boolean> expandableCache = new HashMap<Integer, Boolean>();

	/**
	 * One generator shared by every playlist's shuffle.
	 */
	private static final Random random = new Random();

	private final String id;
	private final String title;
	/**
	 * A private copy that is never added to or removed from, so the length of order always matches
	 * its size.
	 */
	private final List<AudioItem> items;
	/** order[k] is the item index played k-th. */
	private final int[] order;

	/**
	 * Has no default, so it stays null until setLoadMode is called.
	 */
	private PlaylistLoadMode loadMode;
	/**
	 * Part of isSamePlaylist's identity. It stays null until set, and two null owners compare
	 * equal.
	 */
	private String ownerClassName;
	/**
	 * Holds either -1 or a valid index. setCurrentIndex maps anything out of range to -1, and
	 * advance and moveToPrevious take values only from order.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;

	/**
	 * @param id the playlist path, e.g. "Audio59858/playlist_456958_492409_59858"; also the asset
	 *            folder.
	 * @param items copied; null gives an empty playlist.
	 */
	public Playlist(final String id, final String title, final List<AudioItem> items) {
		this.id = id;
		this.title = title;
		// Copying means later changes to the caller's list never reach this playlist.
		this.items = items == null ? new ArrayList<AudioItem>() : new ArrayList<AudioItem>(items);
		this.order = new int[this.items.size()];
		// Starts as the identity order 0..n-1, so a new playlist plays in list order.
		resetOrder();
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** The asset folder: assets live at "folder/uri". Same as the id. */
	public String getFolder() {
		return id;
	}

	/** The items in index order; read-only. */
	public List<AudioItem> getItems() {
		// A read-only view of the live list, not a snapshot.
		return Collections.unmodifiableList(items);
	}

	public PlaylistLoadMode getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(final PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
	}

	public String getOwnerClassName() {
		return ownerClassName;
	}

	public void setOwnerClassName(final String ownerClassName) {
		this.ownerClassName = ownerClassName;
	}

	/** The item at index, or null when index is out of range. */
	public AudioItem getItem(final int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public int size() {
		return items.size();
	}

	/** The current item's index, or -1 when there is none. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/** An index out of range clears the current index (-1). */
	public void setCurrentIndex(final int index) {
		// Example: with 3 items, both setCurrentIndex(3) and setCurrentIndex(-2) give -1.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isValidIndex(final int index) {
		return index >= 0 && index < items.size();
	}

	public boolean isCurrentIndex(final int index) {
		// The -1 check keeps isCurrentIndex(-1) false even when there is no current item.
		return index != -1 && index == currentIndex;
	}

	/** The current item, or null when there is none. */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Index of the first item with the same uri, or -1. */
	public int indexOf(final AudioItem item) {
		// With duplicate uris the first index wins, so a later item with the same uri is never
		// found this way.
		return item == null ? -1 : indexOfUri(item.getUri());
	}

	/** Index of the first item with this uri, or -1. */
	public int indexOfUri(final String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				if (uri.equals(items.get(i).getUri())) {
					return i;
				}
			}
		}
		return -1;
	}

	/** The uri of the item at index (the cache service's key), or null when out of range. */
	public String getItemKey(final int index) {
		final AudioItem item = getItem(index);
		return item == null ? null : item.getUri();
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * SEQUENTIAL (also for null) restores the list order. SHUFFLE keeps the current play order;
	 * callers call shuffle() next.
	 */
	public void setPlaylistMode(final PlaylistMode mode) {
		playlistMode = mode == null ? PlaylistMode.SEQUENTIAL : mode;
		// Switching to SEQUENTIAL throws away any shuffled order. Switching to SHUFFLE leaves
		// order as it is, which is the identity if the playlist was sequential.
		if (playlistMode == PlaylistMode.SEQUENTIAL) {
			resetOrder();
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	/** Null means OFF. */
	public void setRepeatMode(final RepeatMode mode) {
		repeatMode = mode == null ? RepeatMode.OFF : mode;
	}

	/**
	 * Makes a new random play order. The current item, if any, comes first so it stays current.
	 * Items keep their indexes.
	 */
	public void shuffle() {
		// Starts from the identity order, so the result does not depend on any earlier shuffle.
		resetOrder();
		int first = 0;
		if (isValidIndex(currentIndex)) {
			// order is the identity here, so this swaps the slots holding 0 and currentIndex.
			// Example with current 2 of 4 items: [0,1,2,3] becomes [2,1,0,3].
			order[currentIndex] = 0;
			order[0] = currentIndex;
			first = 1;
		}
		// Fisher-Yates over the positions after the fixed first one.
		for (int i = order.length - 1; i > first; i--) {
			// j runs from first to i inclusive, so each remaining slot is equally likely. Slot 0
			// is never touched when it holds the current item. Example: with i=3 and first=1,
			// nextInt(3) gives 0..2, so j is 1..3. With 0 or 1 items the loop does not run.
			final int j = first + random.nextInt(i - first + 1);
			final int swap = order[i];
			order[i] = order[j];
			order[j] = swap;
		}
	}

	/**
	 * Moves to the next item in play order; with no current item, to the first. At the end it wraps
	 * only with ALL_TRACKS. A completed track (AUTOMATIC) stays current with ONE_TRACK.
	 *
	 * @return false when there is nothing to move to (empty list, or the end without wrapping);
	 *         the current index is then unchanged.
	 */
	public boolean advance(final AdvanceReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		// With no current item, the first item in play order becomes current, even with ONE_TRACK
		// and even on an automatic advance.
		if (!isValidIndex(currentIndex)) {
			currentIndex = order[0];
			return true;
		}
		// ONE_TRACK repeats only on AUTOMATIC. Any other reason moves on normally.
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
			return true;
		}
		// positionOf finds where the current item sits in play order. Example: with order [2,0,1]
		// and current 0, the position is 1, so next is 2 and item 1 becomes current.
		final int next = positionOf(currentIndex) + 1;
		if (next < order.length) {
			currentIndex = order[next];
			return true;
		}
		// Past the end, ALL_TRACKS wraps to order[0]. Any other mode returns false and keeps the
		// last item current.
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = order[0];
			return true;
		}
		return false;
	}

	/**
	 * Moves to the previous item in play order; with no current item, to the first. At the start it
	 * wraps to the last only with ALL_TRACKS.
	 *
	 * @return false when there is nothing to move to; the current index is then unchanged.
	 */
	public boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = order[0];
			return true;
		}
		// Example: with order [2,0,1] and current 2 at position 0, previous is -1, so only
		// ALL_TRACKS moves on, to item 1. ONE_TRACK has no effect here.
		final int previous = positionOf(currentIndex) - 1;
		if (previous >= 0) {
			currentIndex = order[previous];
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = order[order.length - 1];
			return true;
		}
		return false;
	}

	/** Never null; Stopped by default. */
	public PlaybackState getState() {
		return state;
	}

	/** Null means Stopped. */
	public void setPlaybackState(final PlaybackState state) {
		this.state = state == null ? PlaybackState.Stopped : state;
	}

	/**
	 * True when other is the same playlist (same id and owner), even as a reloaded copy. Null gives
	 * false.
	 */
	public boolean isSamePlaylist(final Playlist other) {
		// Items and order are not compared, so two playlists with the same id and owner but
		// different contents still match.
		return other != null && equal(id, other.id) && equal(ownerClassName, other.ownerClassName);
	}

	/** True only for this very object. */
	public boolean isSameInstance(final Object other) {
		return this == other;
	}

	/** True when other has the same play order. Null gives false. */
	public boolean isSameOrder(final Playlist other) {
		// Compares the order arrays element by element, so two sequential playlists of the same
		// size always match.
		return other != null && Arrays.equals(order, other.order);
	}

	/**
	 * True when any word of the types array parses to REMOTE_LIST. Only the types array is read;
	 * filesResId names the matching files array. Results are cached per typesResId.
	 *
	 * @throws IllegalArgumentException for an unknown type word.
	 */
	public static boolean isExpandable(final Context context, final int typesResId, final int filesResId) {
		// The lock is not held while the array is read, so two threads may compute the same entry.
		// The later put overwrites the earlier one.
		synchronized (expandableCache) {
			final Boolean cached = expandableCache.get(typesResId);
			if (cached != null) {
				return cached;
			}
		}

		boolean expandable = false;
		// Every word is parsed even after a match, so an unknown word anywhere in the array
		// throws. When that happens, nothing is cached.
		for (final String word : context.getResources().getStringArray(typesResId)) {
			if (TrackType.fromString(word) == TrackType.REMOTE_LIST) {
				expandable = true;
			}
		}

		synchronized (expandableCache) {
			expandableCache.put(typesResId, expandable);
		}
		return expandable;
	}

	/** Clears the isExpandable cache. */
	public static void resetCache() {
		synchronized (expandableCache) {
			// Each entry is computed again on the next isExpandable call for that resource.
			expandableCache.clear();
		}
	}

	private void resetOrder() {
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	/**
	 * A linear search. It returns -1 only for an index outside 0..n-1, because order always holds
	 * every index once.
	 */
	private int positionOf(final int index) {
		for (int k = 0; k < order.length; k++) {
			if (order[k] == index) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Null-aware equality: two nulls are equal, while null and a string are not.
	 */
	private static boolean equal(final String a, final String b) {
		return a == null ? b == null : a.equals(b);
	}
}
