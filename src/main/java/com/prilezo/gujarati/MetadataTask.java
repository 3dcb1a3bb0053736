/*
 * Reads tags from an audio asset on a background thread and hands a TrackMetadata to a listener
 * when done. doInBackground passes the descriptor to extractMetadata, which returns
 * TrackMetadata.empty() when the descriptor is null or reading throws. onPostExecute delivers the
 * result only if the task was not cancelled and the listener is still set.
 */
package com.prilezo.gujarati;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements TrackInfoTask
{
	private OnMetadataListener listener;

	public MetadataTask(final OnMetadataListener item) {
		listener = item;
	}

	/**
	 * Only afds[0] is read, and further descriptors are ignored. The retriever reads just the
	 * descriptor's byte range, from the start offset for length bytes, so an asset stored inside a
	 * larger file works.
	 */
	private static TrackMetadata extractMetadata(final AssetFileDescriptor... afds) {
		final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

		if (afds[0] != null) {
			try {
				final AssetFileDescriptor afd = afds[0];

				metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

				// Artist falls back to the album artist when the artist tag is missing; any other
				// missing tag comes back as null.
				return new TrackMetadataBuilder().title(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
						.artist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
						.album(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
						.year(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
						.duration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
						.genre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
			}
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch(RuntimeException re) {
				re.printStackTrace();
			}
			finally {
				// Always release the native resources held by the retriever.
				try { metaRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			}
		}

		return TrackMetadata.empty();
	}

	@Override
	protected final Object doInBackground(final Object... urls) {
		// execute(afd) and execute(new AssetFileDescriptor[]{afd}) both put the descriptor at
		// urls[0]; the array itself may be an Object[], so only the element is cast.
		return extractMetadata((AssetFileDescriptor)urls[0]);
	}

	@Override
	protected final void onCancelled() {
		// Dropping the listener on cancel means a result that arrives later is discarded.
		listener = null;
	}

	@Override
	protected final void onPostExecute(final Object param) {
		TrackMetadata result = (TrackMetadata)param;

		if (isCancelled() == false && listener != null) {
			listener.onMetadata(result);
		}
	}
}
