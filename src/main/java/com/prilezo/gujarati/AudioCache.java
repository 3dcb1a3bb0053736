/*
 * Declares the per-uri cache store shared by the download code, the saver and loader services and
 * the screens. Setters write one field of an entry and getters read it back with fixed defaults.
 * makeFilePath and getUri map between a track's uri and the file it is saved to.
 */
package com.prilezo.gujarati;

/**
 * The audio cache: one entry per track, keyed by the track's remote uri, holding its status, saved
 * playback position, downloaded flag and local file path. Getters on an unknown uri return
 * CacheItem.empty(), CacheState.NONE, "" or false; setters add the entry when it is missing.
 */
public interface AudioCache {

	CacheItem getItem(String fromUri);

	/** Folder of the downloaded files (named so as not to clash with Context.getCacheDir()). */
	String getCacheDirPath();

	/** The listener hears every setStatus and setItemProgressStatus; null removes it. */
	void setListener(CacheListener listener);

	/**
	 * Unlike the two status setters, this one is not heard by the listener.
	 */
	void setItemProgress(String fromUri, int progress);

	void setItemProgressStatus(String fromUri, int progress, CacheState status);

	void setStatus(String fromUri, CacheState status);

	void setPath(String fromUri, String path);

	void setDownloaded(String fromUri, boolean downloaded);

	boolean isDownloaded(String fromUri);

	CacheState getStatus(String fromUri);

	boolean contains(String fromUri);

	String getPath(String fromUri);

	/** The uri whose entry holds this path, or "". */
	String getUri(String path);

	/** A file under getCacheDirPath() whose name is made from the uri, the same for the same uri. */
	String makeFilePath(String fromUri);
}
