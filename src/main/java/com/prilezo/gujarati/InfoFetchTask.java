/*
 * doInBackground turns the stream URL into its server's 7.html address, reads at most about 8 KB
 * of the page and parses its comma-separated fields, returning StreamInfo.empty() on any failure,
 * never null. onPostExecute then hands the result to the listener on the main thread unless the
 * task was cancelled. The listener is the task's only state, and onCancelled clears it.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Fetches the SHOUTcast v1 status page (7.html) of a live stream's server off the main thread and
 * reports it to the listener as a StreamInfo.
 */
public final class InfoFetchTask extends AsyncTask implements TrackInfoTask
{
	private static final int CONNECT_TIMEOUT = 5000; // ms
	/**
	 * The read timeout bounds each read call, not the whole page.
	 */
	private static final int READ_TIMEOUT = 5000; // ms
	// The page is a few hundred characters; a server that answers with audio is cut off here.
	private static final int MAX_PAGE_LENGTH = 8192;
	// SHOUTcast v1 servers send the audio stream, not the page, to clients that are not browsers.
	private static final String USER_AGENT = "Mozilla/5.0 (compatible)";

	/**
	 * Set to null by onCancelled, which is why onPostExecute checks it before use.
	 */
	private OnStreamInfoListener listener;

	public InfoFetchTask(final OnStreamInfoListener item) {
		listener = item;
	}

	/**
	 * The status page lives at the root of the stream's server, e.g. "http://radio.example:8000/"
	 * gives "http://radio.example:8000/7.html".
	 */
	private static String getStatusPageUrl(final String streamUrl) throws Exception {
		// trim() removes surrounding spaces, which URI would otherwise reject with
		// URISyntaxException.
		final URI uri = new URI(streamUrl.trim());

		// An opaque string such as "radio.example:8000" parses with scheme "radio.example" and no
		// host, so it is rejected here.
		if (uri.getScheme() == null || uri.getHost() == null) {
			throw new IllegalArgumentException("Not a stream URL: " + streamUrl);
		}

		// Path, query and user info are dropped; port -1 means none was given, so the scheme's
		// default port applies.
		return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + "/7.html";
	}

	private static String readPage(final String pageUrl) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection)new URL(pageUrl).openConnection();

		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestProperty("User-Agent", USER_AGENT);

			// Only 200 is accepted; any other code, including 204 or an unfollowed redirect,
			// becomes an IOException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + pageUrl);
			}

			final InputStream in = connection.getInputStream();

			try {
				// An unknown charset name throws UnsupportedEncodingException, an IOException,
				// which ends as the empty result.
				final Reader reader = new InputStreamReader(in, getCharset(connection.getContentType()));
				final StringBuilder page = new StringBuilder();
				final char[] buffer = new char[1024];
				int count;

				// The length check comes before each read, so the page can pass 8192 by at most
				// one buffer, e.g. 8190 + 1024 = 9214 chars.
				while (page.length() < MAX_PAGE_LENGTH && (count = reader.read(buffer)) != -1) {
					page.append(buffer, 0, count);
				}

				return page.toString();
			}
			finally {
				in.close();
			}
		}
		finally {
			connection.disconnect();
		}
	}

	/**
	 * The charset of a Content-Type such as "text/html; charset=ISO-8859-1"; UTF-8 when none is
	 * given.
	 */
	private static String getCharset(final String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();

				// ignoreCase accepts "Charset=" or "CHARSET="; the length check rejects a bare
				// "charset=" that names nothing.
				if (part.regionMatches(true, 0, "charset=", 0, 8) && part.length() > 8) {
					// Quotes are stripped, so charset="utf-8" gives utf-8.
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}

		return "UTF-8";
	}

	/**
	 * Parses "<html><body>3,1,10,100,2,128,Artist - Song, Live</body></html>". The song title is
	 * the last field and keeps any commas of its own.
	 */
	private static StreamInfo parsePage(final String page) {
		// Tag removal keeps only the text, e.g. "<html><body>1,2</body></html>" becomes "1,2".
		final String text = page.replaceAll("<[^>]*>", "").trim();
		// A limit of 7 splits at most six commas: "1,2,3,4,5,6,A, B" gives "A, B" as the last
		// field.
		final String[] fields = text.split(",", 7);

		// A page with fewer than six commas yields the empty result.
		if (fields.length < 7) {
			return StreamInfo.empty();
		}

		try {
			// The six numbers go to StreamInfo in page order; any non-numeric one makes the whole
			// result empty.
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
					Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		}
		catch(NumberFormatException e) {
			return StreamInfo.empty();
		}
	}

	@Override
	protected final Object doInBackground(final Object... urls) {
		// Callers pass execute(url) or execute(new String[]{url}); either way the url is urls[0].
		try {
			// Each step throws on failure, so the one catch below covers bad URLs, network and
			// read errors; parse errors are handled inside parsePage.
			return parsePage(readPage(getStatusPageUrl((String)urls[0])));
		}
		catch(Exception e) {
			// No network, a bad URL, a timeout or a server without the page: the caller then
			// shows the track title alone.
			e.printStackTrace();
			return StreamInfo.empty();
		}
	}

	@Override
	protected final void onCancelled() {
		// Together with the check in onPostExecute, no result of a cancelled task is delivered.
		listener = null;
	}

	@Override
	protected final void onPostExecute(final Object param) {
		StreamInfo result = (StreamInfo)param;

		// A result is delivered only when the task is still live and the listener is set;
		// otherwise it is dropped silently.
		if (isCancelled() == false && listener != null) {
			listener.onStreamInfo(result);
		}
	}
}
