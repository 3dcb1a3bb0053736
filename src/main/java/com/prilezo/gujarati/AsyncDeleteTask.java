/*
 * Deletes the first given path on a background thread and passes File.delete's result to the
 * callback from onPostExecute on the main thread; any further paths are ignored.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and tells the callback on the main thread.
 */
final class AsyncDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteFileCallback callback;

	AsyncDeleteTask(DeleteFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return Boolean.valueOf(new File(paths[0]).delete());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleteFinished(deleted.booleanValue());
	}
}
