/*
 * Keeps an audio download cache in memory, and most AudioCache methods forward to it, returning
 * empty or false values while it is null. Downloads, saving and loading of the map run in separate
 * services started by intent. Their results come back as broadcasts to the three receivers
 * registered in onCreate, which update the package-private fields here and re-broadcast under
 * AudioCache actions. Those fields are shared with the receivers: savingFilename and
 * loadingFilename mark the one save and load whose results are accepted, pendingFilename is the
 * loaded file, and queuedFilename is a load waiting on a save. onDestroy unregisters the receivers
 * and saves the pending file before dropping the cache.
 */
package com.prilezo.gujarati;

import android.app.Service;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache {
	private final Handler handler = new Handler();
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	/**
	 * Set by startSave and cleared by the saver receiver or onDestroy.
	 */
	boolean saving;
	boolean loading;
	String savingFilename;
	String loadingFilename;
	
	/**
	 * The cache file last loaded; while empty, requestLoad loads directly without saving first.
	 */
	String pendingFilename = "";
	/**
	 * A load deferred until the save of pendingFilename settles; empty means nothing waits.
	 */
	String queuedFilename = "";
	
	/**
	 * Replaced by the map from each LOADED broadcast and set to null in onDestroy, which is why
	 * the delegates check for null.
	 */
	AudioCache cache = new AudioCacheMap();
	CacheListener listener;    
	
	void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.prilezo.gujarati.extra.FILE","");
		sendBroadcast(intent);
	}

	
	void broadcastErrorMessage(String filename, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.prilezo.gujarati.extra.FILE", filename);
		sendBroadcast(intent);
	}	
	
	/**
	 * The downloader receiver passes error message text as this argument, so FILE then holds a
	 * message rather than a name.
	 */
	void broadcastErrorFile(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra("com.prilezo.gujarati.extra.FILE", filename);
		sendBroadcast(intent);
	}
	
	void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		sendBroadcast(intent);
	}	
	
	void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		sendBroadcast(intent);		
	}	
	
	/**
	 * Parcels the current map, which must be an AudioCacheMap, to the saver service. Empty names
	 * and a null cache are ignored, and a repeat request for the name already being saved is
	 * dropped.
	 */
	private void startSave(String filename) {
		if (filename==null||filename.length()==0) return;
		if (cache==null) return;
		if (filename.equals(savingFilename)) return;
		
		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("com.prilezo.gujarati.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		
		// Recorded before startService so the saver receiver can match the result broadcast
		// against savingFilename.
		saving = true;
		savingFilename = filename;
		
		startService(intent);
	}

	/**
	 * Only the name goes to the loader; the map itself comes back in the LOADED broadcast. A
	 * request for the name already loading is dropped.
	 */
	void startLoad(String filename) {
		if (filename==null||filename.length()==0) return;
		if (cache==null) return;
		if (filename.equals(loadingFilename)) return;
		
		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("com.prilezo.gujarati.extra.FILENAME", filename);
		
		loading = true;
		loadingFilename = filename;
		
		startService(intent);
		
		// Starting the queued name satisfies the queue, e.g. queued "b.dat" and startLoad("b.dat")
		// leaves it empty.
		if (filename.equals(queuedFilename)) queuedFilename = "";			
	}
	
	/**
	 * With no pending file the load starts at once. With a different pending file the new name is
	 * queued and the pending one saved first, and the saver receiver starts the queued load once
	 * that save settles. Requesting the pending file itself only cancels a queued switch.
	 */
	public void requestLoad(String filename) {
		if (filename==null||filename.length()==0) return;
	
		if (pendingFilename==null||pendingFilename.length()==0) {					
			startLoad(filename);
		} else {
			if (!filename.equals(pendingFilename)) {
				queuedFilename = filename;
				startSave(pendingFilename);
			} else {
				queuedFilename = "";
			}
		}		
	}
	
	/**
	 * While cache is null, as after onDestroy, these delegates return empty, false or NONE values
	 * and the setters do nothing.
	 */
	@Override
	public CacheItem getItem(String fromUri) {
		return (cache!=null) ? cache.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public String getCacheDirPath() {
		return (cache!=null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;	
	}

	@Override
	public void setItemProgress(String fromUri, int progress) {
		if (cache!=null) cache.setItemProgress(fromUri, progress);
	}

	@Override
	public void setItemProgressStatus(String fromUri, int progress, CacheState status) {
		if (cache!=null) cache.setItemProgressStatus(fromUri, progress, status);		
	}

	@Override
	public void setStatus(String fromUri, CacheState status) {
		if (cache!=null) cache.setStatus(fromUri, status);		
	}

	@Override
	public void setPath(String fromUri, String path) {
		if (cache!=null) cache.setPath(fromUri, path);			
	}

	@Override
	public void setDownloaded(String fromUri, boolean downloaded) {
		if (cache!=null) cache.setDownloaded(fromUri, downloaded);				
	}

	@Override
	public boolean isDownloaded(String fromUri) {
		return (cache!=null) ? cache.isDownloaded(fromUri) : false;
	}

	@Override
	public CacheState getStatus(String fromUri) {
		return (cache!=null) ? cache.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public boolean contains(String fromUri) {
		return (cache!=null) ? cache.contains(fromUri) : false;
	}

	@Override
	public String getPath(String fromUri) {
		return (cache!=null) ? cache.getPath(fromUri) : "";
	}

	@Override
	public String getUri(String path) {
		return (cache!=null) ? cache.getUri(path) : "";
	}

	@Override
	public String makeFilePath(String fromUri) {
		return (cache!=null) ? cache.makeFilePath(fromUri) : "";
	}

	/**
	 * Returns true when the file is already cached or a download was started, false for a null
	 * cache, an empty URI or disabled caching.
	 */
	public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
		
		if (cache==null) return false;
		if (fromUri==null||fromUri.length()==0) return false;
		
		// Without overwrite, the downloaded flag counts only if the file still exists; otherwise
		// the code falls through and downloads again.
		if (!overwrite && cache.isDownloaded(fromUri)) {
			final String toPath = cache.getPath(fromUri);					
			final File file = new File(toPath);
			if (file.exists()) {
				// A cache hit marks the item READY and sends ALREADY_IN_CACHE in place of
				// DOWNLOADED, with the same URI, path and autoplay extras.
				cache.setStatus(fromUri, CacheState.READY);
				Intent intent = new Intent();
				intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
				intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", toPath);							
				intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", autoplay);							
				sendBroadcast(intent);
				return true;	
			}			
		}

		// Checked after the cache hit, so files already on disk are still reported while caching
		// is disabled.
		if (!CachePreferences.isCacheEnabled()) return false;

		cache.setStatus(fromUri, CacheState.QUEUED); 

		// Creates the cache directory and any missing parents before the target path inside it is
		// built and stored.
		File dirFile = new File(cache.getCacheDirPath());    		
		dirFile.mkdirs();
		
		final String toPath = cache.makeFilePath(fromUri);			
		cache.setPath(fromUri, toPath);
		
		Intent intent = new Intent(this, FileDownloader.class);
		intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
		intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", cache.getPath(fromUri));
		intent.putExtra("com.prilezo.gujarati.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", autoplay);
		intent.putExtra("com.prilezo.gujarati.extra.OVERWRITE", false);
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.prilezo.gujarati.extra.UNACCEPTABLE_MIME_TYPES",unacceptableMimeTypes);
		startService(intent);
		
		return true;
	}
	
	/**
	 * Only an item in DOWNLOADING state gets a CANCEL action sent to the downloader; any other
	 * status does nothing.
	 */
	public void cancelDownload(String fromUri) {
		if (cache==null) return;
		if (fromUri==null||fromUri.length()==0) return;
		
		CacheState status = cache.getStatus(fromUri);				
		if (status==CacheState.QUEUED) {
				// queued downloads are not cancelled here
		} else if (status==CacheState.DOWNLOADING) {		
			final Intent intent = new Intent("com.prilezo.gujarati.FileDownloader.action.CANCEL",
					null,
					getApplicationContext(),
					FileDownloader.class);
			intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
			startService(intent);
		}
	}
	
	/**
	 * Returns false for a null cache, an empty URI, disabled caching or an item not marked
	 * downloaded, and true otherwise, including when no path is stored.
	 */
	public boolean deleteFile(String fromUri)   {
		if (cache==null) return false;
		if (fromUri ==null || fromUri.length()==0) return false;
		if (!CachePreferences.isCacheEnabled()) return false;
		if (!cache.isDownloaded(fromUri)) return false;

		String filename = cache.getPath(fromUri);		
		if (filename==null||filename.length()==0) return true; 

		final File file = new File(filename);
		// An existing file is deleted in the background with a DeleteFileCallback given the URI
		// and path; a file already gone just has its flag cleared and status reset to READY.
		if (file.exists())  {
			new AsyncDeleteTask(new DeleteFileCallback(this,fromUri,filename)).execute(filename);
		} else {
			cache.setDownloaded(fromUri, false);
			cache.setStatus(fromUri, CacheState.READY);    		    	    				
		}
	
		return true;
	}
	
	
	void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");					
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
		intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", toPath);
		intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", autoplay);							
		sendBroadcast(intent);
	}
	
	void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADING");					
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
		intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}
	
	void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
		intent.putExtra("com.prilezo.gujarati.extra.TO_PATH", toPath);							
		sendBroadcast(intent);
	}

	void broadcastStatusChange(String fromUri, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.prilezo.gujarati.extra.STATUS",status.name());
		intent.putExtra("com.prilezo.gujarati.extra.FILE",fromUri);
		sendBroadcast(intent);
	}
  
	/**
	 * From Android 13 (TIRAMISU) a dynamic receiver must declare whether it is exported; these are
	 * registered as not exported, so other apps cannot deliver to them.
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return new ServiceBinder(this);
	}	
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}
	
	@Override
	public void onCreate() {

		// A null cache or the AudioCacheMap.EMPTY instance is replaced with a new map, so the
		// listener is never set on EMPTY.
		if (cache==null||cache==AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new ServiceCacheListener(this));
		
		if (downloaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.prilezo.gujarati.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.prilezo.gujarati.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.prilezo.gujarati.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver!=null) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}	
		
		if (saverReceiver==null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.prilezo.gujarati.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.prilezo.gujarati.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver!=null) {
				registerLocalReceiver(saverReceiver, filter);
				saving = false;
				savingFilename = "";
			}
		}
		
		if (loaderReceiver==null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.prilezo.gujarati.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.prilezo.gujarati.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);					
			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver!=null) {
				registerLocalReceiver(loaderReceiver, filter);
				loading = false;
				loadingFilename = "";
			}
		}
	}	
	
  	@Override
  	public int onStartCommand(Intent intent, int flags, int startId) {
  		
  		final String action = intent.getAction();
  		
  		// START and SET_ITEM do nothing beyond starting the service, and unknown actions are
  		// ignored.
  		if (action.equals("com.prilezo.gujarati.AudioCache.action.START")) {
  		} else if (action.equals("com.prilezo.gujarati.AudioCache.action.SAVE_CACHE")) {
  			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
  			// A missing or empty FILENAME falls back to the default cache file, as in LOAD_CACHE
  			// below.
  			if (filename==null||filename.length()==0) filename = "com.prilezo.gujarati_cache.dat";
  			startSave(filename);  			
  		} else if (action.equals("com.prilezo.gujarati.AudioCache.action.LOAD_CACHE")) {
  			String filename = intent.getStringExtra("com.prilezo.gujarati.extra.FILENAME");
  			if (filename==null||filename.length()==0) filename = "com.prilezo.gujarati_cache.dat";
  			startLoad(filename);
  		} else if (action.equals("com.prilezo.gujarati.AudioCache.action.SET_ITEM")) {
  		} else if (action.equals("com.prilezo.gujarati.AudioCache.action.DOWNLOAD")) {  	
  			String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
  			boolean overwrite = intent.getBooleanExtra("com.prilezo.gujarati.extra.OVERWRITE", false);
  			boolean autoplay = intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
  			startDownload(fromUri, overwrite, autoplay);
  		} else if (action.equals("com.prilezo.gujarati.AudioCache.action.DELETE")) {		
  			String fromUri = intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI");
  			deleteFile(fromUri);
  		}
  		
  		// If the process is killed, the system does not recreate the service to redeliver a
  		// command.
  		return START_NOT_STICKY;
  	} 	
  	
  	@Override
  	public void onDestroy() {
  		if (downloaderReceiver!=null) {
  			unregisterReceiver(downloaderReceiver);
  			downloaderReceiver = null;
  		}
  		
  		if (saverReceiver!=null) {
  			unregisterReceiver(saverReceiver);
  			saverReceiver = null;
  			saving = false;
  			savingFilename = "";
  		}
  		
  		if (loaderReceiver!=null) {
  			unregisterReceiver(loaderReceiver);
  			loaderReceiver = null;
  			loading = false;
  			loadingFilename = "";
  		}
  		
  		// Runs after the receivers are gone, so no SAVED broadcast is handled, and before cache is
  		// cleared, because startSave returns early on a null cache.
  		startSave(pendingFilename);
  		
  		if (cache!=null) cache.setListener(null);
  		cache = null;
  	}
}
