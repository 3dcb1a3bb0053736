/*
 * Turns a Playlist into one JSON object (playlist fields, save time and an items array), writes it
 * as UTF-8 to a private file, and reads such a file back into a Playlist. load and save each set
 * state to RUNNING and end it through the synchronized finish, which only moves RUNNING to
 * FINISHED or FAILED. A CANCELLED written meanwhile therefore wins, and load then keeps neither
 * the playlist nor the saved time. Call getPlaylist and read savedTimeMillis only once the store
 * is FINISHED.
 */
package com.prilezo.gujarati;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as a JSON text file in the app's files directory and loads it back. The
 * playlist managers use one store per load or save on their worker thread, and may cancel a load
 * from the main thread by setting state to CANCELLED.
 */
public class PlaylistStore
{
	private static final String CHARSET = "UTF-8";

	/**
	 * PENDING until load or save starts. The managers write CANCELLED from the main thread, so the
	 * field is volatile and load polls it.
	 */
	volatile TaskState state = TaskState.PENDING;

	/** When the file was saved, in ms since the epoch. Set by load (from the file) and by save. */
	long savedTimeMillis;

	/** The playlist to save, or the one load read. */
	private Playlist playlist;

	/**
	 * Constructor for a store that loads a playlist.
	 */
	public PlaylistStore() {
		this(null);
	}

	/**
	 * Constructor for a store that saves a playlist.
	 *
	 * @param playlist Playlist to save.
	 */
	public PlaylistStore(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the playlist file. Content that is no saved playlist makes the store FAILED without
	 * throwing; a cancelled load stops reading and keeps no playlist.
	 *
	 * @param context Context whose files directory holds the file.
	 * @param filename Name of the file the playlist was saved to.
	 * @throws java.io.FileNotFoundException if there is no such file.
	 * @throws IOException if the file could not be read.
	 */
	public void load(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		final StringBuilder text = new StringBuilder();
		try {
			final Reader reader = new InputStreamReader(context.openFileInput(filename), CHARSET);
			try {
				// Reads in 4096-char chunks so a cancel is noticed between chunks rather than only
				// after the whole file.
				final char[] buffer = new char[4096];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					if (isCancelled()) {
						// Returns without calling finish, so the state stays CANCELLED and a load
						// store keeps a null playlist.
						return;
					}
					text.append(buffer, 0, count);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// A missing file, reported as FileNotFoundException by openFileInput, also lands here,
			// so the store is FAILED before the caller sees the exception.
			finish(TaskState.FAILED);
			throw e;
		}

		try {
			final JSONObject json = new JSONObject(text.toString());
			final Playlist loaded = fromJson(json);
			// Parsing runs first; the results are stored only if no cancel arrived while parsing.
			if (finish(TaskState.FINISHED)) {
				savedTimeMillis = json.getLong("savedTimeMillis");
				playlist = loaded;
			}
		} catch (JSONException | IllegalArgumentException e) {
			// Not a saved playlist, or a name no enum constant has.
			finish(TaskState.FAILED);
		}
	}

	/**
	 * Writes the playlist, with the current time as its saved time, to the file.
	 *
	 * @param context Context whose files directory gets the file.
	 * @param filename Name of the file to save the playlist to.
	 * @throws IOException if the file could not be written.
	 */
	public void save(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			// One timestamp goes into the file and into savedTimeMillis, so both hold the same
			// value.
			final long now = System.currentTimeMillis();
			final String text = toJson(playlist, now).toString();
			// MODE_PRIVATE replaces any earlier file of that name and keeps it private to the app.
			final Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), CHARSET);
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
			savedTimeMillis = now;
			finish(TaskState.FINISHED);
		} catch (JSONException e) {
			finish(TaskState.FAILED);
			// JSON errors are wrapped so callers handle only IOException.
			throw new IOException("Playlist could not be written as JSON", e);
		} catch (IOException e) {
			finish(TaskState.FAILED);
			throw e;
		}
	}

	/**
	 * The playlist load read. Call only after a load that neither failed nor was cancelled.
	 *
	 * @param context Not used.
	 * @return Playlist with the saved items, modes, owner class name and current index.
	 */
	public Playlist getPlaylist(final Context context) {
		return playlist;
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

	/** True when load or save ended by a fault. */
	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Ends a running task, unless it was cancelled meanwhile.
	 *
	 * @return boolean True if the state was RUNNING and is now end.
	 */
	private synchronized boolean finish(final TaskState end) {
		// This check is also what keeps a cancel: end is never written over CANCELLED.
		if (state != TaskState.RUNNING) {
			return false;
		}
		state = end;
		return true;
	}

	private static JSONObject toJson(final Playlist playlist, final long savedTimeMillis) throws JSONException {
		final JSONArray items = new JSONArray();
		for (final AudioItem item : playlist.getItems()) {
			final JSONObject json = new JSONObject();
			json.put("uri", item.getUri());
			json.put("title", item.getTitle());
			json.put("artist", item.getArtist());
			json.put("album", item.getAlbum());
			json.put("year", item.getYear());
			json.put("description", item.getDescription());
			json.put("trackType", item.getTrackType().name());
			items.put(json);
		}

		// A null value leaves the key out.
		final JSONObject json = new JSONObject();
		json.put("id", playlist.getId());
		json.put("title", playlist.getTitle());
		// loadMode may be null and is then left out, and fromJson checks for the key before
		// reading it; playlistMode and repeatMode must be set, as name() is called on them.
		json.put("loadMode", playlist.getLoadMode() == null ? null : playlist.getLoadMode().name());
		json.put("playlistMode", playlist.getPlaylistMode().name());
		json.put("repeatMode", playlist.getRepeatMode().name());
		json.put("ownerClassName", playlist.getOwnerClassName());
		// Saved so that fromJson can restore the current item.
		json.put("currentIndex", playlist.getCurrentIndex());
		json.put("savedTimeMillis", savedTimeMillis);
		json.put("items", items);
		return json;
	}

	private static Playlist fromJson(final JSONObject json) throws JSONException {
		final JSONArray array = json.getJSONArray("items");
		final List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			final JSONObject item = array.getJSONObject(i);
			// Every item field is read with getString, so an item missing any of them makes load
			// FAILED; an unknown trackType name does too, through IllegalArgumentException.
			items.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("artist"),
					item.getString("album"), item.getString("year"), item.getString("description"),
					TrackType.valueOf(item.getString("trackType"))));
		}

		// id, title and ownerClassName are optional and come back as null when absent.
		final Playlist playlist = new Playlist(json.optString("id", null), json.optString("title", null), items);
		if (json.has("loadMode")) {
			playlist.setLoadMode(PlaylistLoadMode.valueOf(json.getString("loadMode")));
		}
		playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
		playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
		playlist.setOwnerClassName(json.optString("ownerClassName", null));
		playlist.setCurrentIndex(json.getInt("currentIndex"));
		return playlist;
	}
}
