/*
 * The sync tasks read each switch once per pass; with both fixed at true, their branches for a
 * disabled setting are never taken.
 */
package com.prilezo.gujarati;

/**
 * Cache settings. The app has no screen that changes them, so both are always on.
 */
public final class CachePreferences {

	private CachePreferences() {
	}

	/** Files may be downloaded, and a downloaded file is kept while it exists. */
	public static boolean isCacheEnabled() {
		return true;
	}

	/** The screens' sync tasks download again the entries left QUEUED. */
	public static boolean isAutoCacheEnabled() {
		return true;
	}
}
