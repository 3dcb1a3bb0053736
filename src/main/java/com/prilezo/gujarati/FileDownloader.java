/*
 * Each download request runs on the single worker thread of an IntentService, which reads the
 * intent's extras and reports each stage by broadcast. onStartCommand runs on the main thread and
 * can flag a cancel for the download in progress, while onHandleIntent polls that flag in its copy
 * loop. runningUri and cancelled are the only state shared between the two threads, hence
 * volatile. Requests queue and run strictly one after another.
 */
package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one file at a time, and broadcasts DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR (with ERROR_MESSAGE). The data goes to a ".part" file that is
 * renamed to TO_PATH at the end, so a file at TO_PATH is always whole. With OVERWRITE false an
 * existing file is kept and reported as DOWNLOADED. The CANCEL action stops the running download
 * of its FROM_URI; it takes effect at once, not in turn.
 */
public class FileDownloader extends IntentService {
	/**
	 * A cancel intent carries this action plus the FROM_URI extra of the download to stop.
	 */
	static final String ACTION_CANCEL = "com.prilezo.gujarati.FileDownloader.action.CANCEL";

	/** Uri of the download running on the worker thread, and whether it is to stop. */
	private volatile String runningUri;
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Has the system make the app's external cache folder, which holds the cache dir: from API 30
	 * an app cannot make it itself.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		getExternalCacheDir();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (ACTION_CANCEL.equals(intent.getAction())) {
			final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
			// A cancel with no FROM_URI, or for a uri that is not running, is ignored; a queued
			// request for that uri still runs later, because cancelled is reset when it starts.
			if (fromUri != null && fromUri.equals(runningUri)) cancelled = true;
		}
		// The cancel intent is queued too, where it does nothing, so the service stops as usual
		// once the queue is empty.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (ACTION_CANCEL.equals(intent.getAction())) return;
		final String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
		final String toPath = intent.getStringExtra("com.prilezo.gujarati.extra.TO_PATH");
		final String accept = intent.getStringExtra("com.prilezo.gujarati.extra.ACCEPT_HEADER");
		final boolean autoplay = intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
		final boolean overwrite = intent.getBooleanExtra("com.prilezo.gujarati.extra.OVERWRITE", false);
		final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.prilezo.gujarati.extra.UNACCEPTABLE_MIME_TYPES");

		final File file = new File(toPath);
		// In this case no DOWNLOADING broadcast is sent and no connection is opened.
		if (!overwrite && file.exists()) {
			broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
			return;
		}

		runningUri = fromUri;
		// Reset for every download, so a cancel aimed at an earlier download cannot stop this one.
		cancelled = false;
		// Data is written next to the target, e.g. /x/a.mp3 is filled through /x/a.mp3.part.
		final File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			broadcast("DOWNLOADING", fromUri, toPath, autoplay, null);
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			// A timeout raises SocketTimeoutException, an IOException, which the catch below
			// reports as ERROR.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (accept != null) connection.setRequestProperty("Accept", accept);
			final int code = connection.getResponseCode();
			// Integer division keeps only 2xx codes: 206 / 100 == 2 passes, while 304 / 100 == 3
			// is reported as an error.
			if (code / 100 != 2) {
				broadcast("ERROR", fromUri, toPath, autoplay, "HTTP " + code + " " + connection.getResponseMessage());
				return;
			}
			String type = connection.getContentType();
			if (type != null && unacceptable != null) {
				// Parameters are dropped before comparing, so "audio/mpeg; charset=x" becomes
				// "audio/mpeg", matched case-insensitively against each unacceptable type.
				type = type.split(";")[0].trim();
				for (String t : unacceptable) {
					if (t.equalsIgnoreCase(type)) {
						broadcast("ERROR", fromUri, toPath, autoplay, "Unacceptable content type " + type);
						return;
					}
				}
			}

			// If the folders cannot be made, the FileOutputStream below fails with
			// FileNotFoundException, which ends as ERROR.
			file.getParentFile().mkdirs();
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(part);
			try {
				final byte[] buffer = new byte[8192];
				int n;
				// The flag is checked before each read, so a cancel stops the copy once the
				// current read returns, after at most one more 8192-byte buffer.
				while (!cancelled && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancelled download leaves no .part file and does not touch an existing file at
			// TO_PATH.
			if (cancelled) {
				part.delete();
				broadcast("CANCELLED", fromUri, toPath, autoplay, null);
				return;
			}
			// The old file is deleted first because File.renameTo does not portably replace an
			// existing target.
			file.delete();
			// A failed rename goes through the catch below, which deletes the part file and
			// reports ERROR.
			if (!part.renameTo(file)) throw new IOException("Could not rename " + part + " to " + file);
			broadcast("DOWNLOADED", fromUri, toPath, autoplay, null);
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL (MalformedURLException is an
			// IOException), removes the partial data before ERROR is sent.
			part.delete();
			broadcast("ERROR", fromUri, toPath, autoplay, e.toString());
		} finally {
			if (connection != null) connection.disconnect();
			// Cleared so that a cancel arriving after this download ends matches nothing.
			runningUri = null;
		}
	}

	/** Sends FileDownloader.broadcast.<what> to this app only, where AudioCacheService hears it. */
	private void broadcast(String what, String fromUri, String toPath, boolean autoplay, String errorMessage) {
		final Intent intent = new Intent("com.prilezo.gujarati.FileDownloader.broadcast." + what);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
		intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", toPath);
		intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", autoplay);
		// Only the ERROR calls pass a message, so only ERROR broadcasts carry this extra.
		if (errorMessage != null) intent.putExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(intent);
	}
}
