/*
 * Runs on the IntentService worker thread, one intent at a time. It opens the named file in the
 * app's private files folder, decodes it with AudioCacheMap.read and answers with a broadcast
 * limited to this app's package. The map travels back as a Parcelable extra, so the receiver gets
 * its own AudioCacheMap built by CREATOR, with no listener attached.
 */
package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map that AudioCacheSaver wrote to the file FILENAME and broadcasts
 * AudioCacheLoader.broadcast.LOADED with FILENAME and AUDIO_CACHE, or ERROR with FILENAME. A file
 * that does not exist yet loads as an empty map, so that the service has a file to save it to.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
		AudioCacheMap cache = null;
		try {
			final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
			try {
				cache = AudioCacheMap.read(in);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			cache = new AudioCacheMap();
		} catch (IOException e) {
			// reported as ERROR
		}
		// Whether cache is non-null is the only test between LOADED and ERROR. If read throws
		// partway, cache is never assigned, so a half-filled map is never sent.
		final Intent broadcast = new Intent("com.prilezo.gujarati.AudioCacheLoader.broadcast." + (cache != null ? "LOADED" : "ERROR"));
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		if (cache != null) broadcast.putExtra("com.prilezo.gujarati.extra.AUDIO_CACHE", cache);
		sendBroadcast(broadcast);
	}
}
