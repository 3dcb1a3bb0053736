/*
 * Implements AudioCache over a HashMap of CacheItem objects and also moves that map to disk and
 * across processes. writeToParcel and CREATOR carry it inside intents, while write and read give
 * the stream format used by the saver and loader services. Setters create entries through entry(),
 * getters fall back to CacheItem.empty(), and the two status setters tell the single listener
 * after the lock is released.
 */
package com.prilezo.gujarati;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries in memory, keyed by uri. The screens' sync tasks change it from a background
 * thread while the main thread reads it, so every access holds the map's lock. The files live in
 * the app's folder on external storage, which is known without a Context.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
	/** Stands for "no cache"; the service replaces it with a fresh map. */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Guarded by this object's lock; the code here only ever adds entries and never removes them.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * At most one listener; it is written neither to parcels nor to files, so every copy starts
	 * without one.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/** The entry, added when it is missing. Callers hold the lock. */
	private CacheItem entry(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		final CacheItem item = items.get(fromUri);
		// Returns the stored CacheItem itself, not a copy, so a found entry is the same object the
		// setters change.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.prilezo.gujarati/cache/audio").getPath();
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setItemProgress(String fromUri, int progress) {
		entry(fromUri).progress = progress;
	}

	@Override
	public void setItemProgressStatus(String fromUri, int progress, CacheState status) {
		final CacheListener listener;
		synchronized (this) {
			final CacheItem item = entry(fromUri);
			item.progress = progress;
			item.status = status;
			// The listener is read inside the lock and called after it is released, so the lock is
			// not held while the listener runs. A listener removed just after the release still
			// gets this one call.
			listener = this.listener;
		}
		if (listener != null) listener.onStatusChanged(fromUri, status);
	}

	@Override
	public void setStatus(String fromUri, CacheState status) {
		final CacheListener listener;
		synchronized (this) {
			entry(fromUri).status = status;
			listener = this.listener;
		}
		if (listener != null) listener.onStatusChanged(fromUri, status);
	}

	@Override
	public synchronized void setPath(String fromUri, String path) {
		// A null path is stored as "", which keeps path non-null for getUri's equals and for the
		// string writers in write and writeToParcel.
		entry(fromUri).path = (path != null) ? path : "";
	}

	@Override
	public synchronized void setDownloaded(String fromUri, boolean downloaded) {
		entry(fromUri).downloaded = downloaded;
	}

	@Override
	public boolean isDownloaded(String fromUri) {
		return getItem(fromUri).downloaded;
	}

	@Override
	public CacheState getStatus(String fromUri) {
		return getItem(fromUri).status;
	}

	@Override
	public synchronized boolean contains(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public String getPath(String fromUri) {
		return getItem(fromUri).path;
	}

	@Override
	public synchronized String getUri(String path) {
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			// A linear scan that returns the first match in HashMap order, and that order is not
			// fixed. When two entries share a path, either uri may come back.
			if (e.getValue().path.equals(path)) return e.getKey();
		}
		return "";
	}

	/**
	 * The file name is the hex MD5 of the uri: safe for any file system, and the same uri always
	 * gets the same file.
	 */
	@Override
	public String makeFilePath(String fromUri) {
		try {
			final byte[] digest = MessageDigest.getInstance("MD5").digest(fromUri.getBytes("UTF-8"));
			final StringBuilder name = new StringBuilder();
			// b & 0xff turns the signed byte into 0..255 before formatting, so byte -1 gives "ff"
			// and byte 10 gives "0a". The 16 digest bytes make a 32-character name.
			for (byte b : digest) name.append(String.format("%02x", b & 0xff));
			return new File(getCacheDirPath(), name.toString()).getPath();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5 and UTF-8, so these branches are not
			// expected to run.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Record format of the cache file: the entry count, then per entry the uri, path, status name,
	 * progress and downloaded flag.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		// The count comes first so read knows how many records follow, and read must take the
		// fields in exactly this order. writeUTF throws for a string over 65535 encoded bytes,
		// which the saver reports as ERROR.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			final CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeBoolean(item.downloaded);
		}
	}

	/**
	 * The new map is not yet visible to any other thread, so entry() is called without the lock. A
	 * uri repeated in the stream overwrites the earlier record, and a status name CacheState does
	 * not know makes valueOf throw IllegalArgumentException.
	 */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap();
		for (int n = in.readInt(); n > 0; n--) {
			final CacheItem item = map.entry(in.readUTF());
			item.path = in.readUTF();
			item.status = CacheState.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.downloaded = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			final CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeString(item.path);
			dest.writeString(item.status.name());
			dest.writeInt(item.progress);
			dest.writeInt(item.downloaded ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			final AudioCacheMap map = new AudioCacheMap();
			for (int n = in.readInt(); n > 0; n--) {
				// Reads the fields in the same order writeToParcel wrote them, with the flag's 1
				// or 0 read back as non-zero meaning true; a change to one side must be matched on
				// the other.
				final CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.status = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
				item.downloaded = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
