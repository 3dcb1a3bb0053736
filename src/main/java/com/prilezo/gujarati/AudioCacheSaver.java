/*
 * Runs on the IntentService worker thread. It takes the map out of the intent, writes it with
 * AudioCacheMap.write to a private file that it replaces, and tells only this app's package how it
 * went, with no map attached. AudioCacheLoader reads the same file back with the matching read.
 */
package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the file FILENAME in the app's files folder and broadcasts
 * AudioCacheSaver.broadcast.SAVED, or ERROR, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
		final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.prilezo.gujarati.extra.AUDIO_CACHE");
		String result = "ERROR";
		try {
			final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
			try {
				cache.write(out);
			} finally {
				out.close();
			}
			// Reached only when write and close have both returned, so a failure in either,
			// including close's final flush, leaves the result at ERROR.
			result = "SAVED";
		} catch (IOException e) {
			// reported as ERROR
		}
		final Intent broadcast = new Intent("com.prilezo.gujarati.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.setPackage(getPackageName());
		broadcast.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		sendBroadcast(broadcast);
	}
}
