/*
 * Fetches track tags for a URI in the background. doInBackground takes its first argument as the
 * URI, extractMetadata reads it with MediaMetadataRetriever, and onPostExecute hands the result to
 * the listener on the main thread unless the task was cancelled. Failures reach the listener as
 * TrackMetadata.empty() rather than as an exception.
 */
package com.prilezo.gujarati;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of one file that is not an asset, given by its URI string, off the main thread
 * and reports them to the listener.
 */
public final class RemoteInfoTask extends AsyncTask implements TrackInfoTask
{
	/**
	 * This is not final because onCancelled clears it, so a cancelled task drops its reference to
	 * the listener.
	 */
	private OnMetadataListener listener;

	public RemoteInfoTask(final OnMetadataListener item) {
		listener = item;
	}

	/**
	 * A null uri, or any failure to open or read it, gives TrackMetadata.empty().
	 */
	private static TrackMetadata extractMetadata(final String uri) {
		if (uri == null) {
			return TrackMetadata.empty();
		}

		// The retriever is created only for a non-null uri, so the finally block below always has
		// one to release.
		final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

		try {
			// The header map form opens http(s) URIs as well as local paths; no headers are sent.
			metaRetriever.setDataSource(uri, new HashMap<String, String>());

			// The same tags as MetadataTask: artist falls back to album artist.
			return new TrackMetadataBuilder().title(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		}
		catch(RuntimeException re) {
			// IllegalArgumentException (bad or unreachable source) is one of these.
			re.printStackTrace();
		}
		finally {
			// Always release the native resources held by the retriever.
			try {
				metaRetriever.release();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}

		// This is reached only after a caught RuntimeException, since the try block returns on
		// success.
		return TrackMetadata.empty();
	}

	/**
	 * There must be at least one argument, and the first must be a String or null; anything else
	 * throws on the background thread.
	 */
	@Override
	protected final Object doInBackground(final Object... uris) {
		// Callers pass execute(uri) or execute(new String[]{uri}); either way the uri is uris[0].
		return extractMetadata((String)uris[0]);
	}

	@Override
	protected final void onCancelled() {
		// Together with the check in onPostExecute, no result of a cancelled task is delivered.
		listener = null;
	}

	@Override
	protected final void onPostExecute(final Object param) {
		// The cast holds because doInBackground only returns what extractMetadata built.
		TrackMetadata result = (TrackMetadata)param;

		if (isCancelled() == false && listener != null) {
			listener.onMetadata(result);
		}
	}
}
