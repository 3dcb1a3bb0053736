package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Android runs onHandleIntent on one worker thread, one intent at a time, and onStartCommand on
 * the main thread. That is why CANCEL is acted on in onStartCommand, where it can reach a load or
 * expand that is already running.
 */
public class Audio59874_PlaylistManager extends IntentService {
	
	/**
	 * This is static so the cached playlist outlives each short-lived service instance. It is
	 * replaced only by a successful load or expand.
	 */
	private static Playlist playlist;
	
	/**
	 * Current status of playlist processing.
	 * all status flags are saved to the app's shared preferences.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Current store instance. Can be used to read playlist file information,
	 * and to cancel load/save operations in progress
	 */
	private volatile PlaylistStore store;
	
	/**
	 * Current expander instance. Can be used to cancel expand operations in progress.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Cancellation flag. Set when the CANCEL action is passed to startService().
	 */
	private volatile boolean cancelled;
	
	public Audio59874_PlaylistManager() {
		super("Audio59874_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	//---------------------------------------------------------------------------
	// Playlist singleton setget
	//---------------------------------------------------------------------------
	static Playlist getCurrentPlaylist() {
		return playlist;
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		playlist = pl;
	}

	
	//---------------------------------------------------------------------------
	// Activity status
	//---------------------------------------------------------------------------
	/**
	 * Return true if the playlist manager is busy expanding a playlist,
	 * otherwise return false.
	 * @param context Current context wrapper
	 * @return true if the device is busy expanding now, otherwise false
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * Return true if the playlist manager is busy loading a playlist,
	 * otherwise return false.
	 * @param context Current context wrapper
	 * @return true if the device is busy loading now, otherwise false
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as loading, because an expand may be followed by a save.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Return true if the playlist manager is busy saving a playlist,
	 * otherwise return false.
	 * @param context Current context wrapper
	 * @return true if the device is busy saving now, otherwise false
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING counts as saving too, since saveAfterExpand can start a write straight after
		// expansion.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;		
	}

	
	/**
	 * Set the playlist manager's status to the supplied value.
	 * The status values are saved to the application's shared preferences.
	 * Thus different instances of the PlaylistManager will have access
	 * to the current status indicator. In particular, UI views accessing the PlaylistManager
	 * can immediately use the current status.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences prefs = getSharedPreferences(
				"com.prilezo.gujarati.Audio59874.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The status is stored by enum name and read back with valueOf. Renaming a
				// PlaylistStatus constant makes getStatus throw on a name saved earlier.
				editor.putString("STATUS", s.name());
				// commit writes synchronously, so a reader calling getStatus after a broadcast
				// sees the status that came with it.
				editor.commit();
			}
		}
	}
	
	/**
	 * Get the current playlist manager status
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		// This stays UNKNOWN until some instance has called setStatus at least once.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.prilezo.gujarati.Audio59874.PlaylistManager", 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}
	
	//---------------------------------------------------------------------------
	// Lifecycle
	//---------------------------------------------------------------------------
	@Override
	public void onCreate() {
	    super.onCreate();
	}
	
	@Override
	public void onDestroy() {
	    /*
	     * Force-cancel any running tasks.
	     */
		if (status != PlaylistStatus.SAVING && store != null) {
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	
	//---------------------------------------------------------------------------
	// Service intent listening
	//---------------------------------------------------------------------------
	/**
	 * Main service handler. Handle ACTION_LOAD, ACTION_EXPAND and
	 * ACTION_SAVE.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.prilezo.gujarati.Audio59874.PlaylistManager.action.LOAD".equals(action)) {
				// Fetch playlist to playlist variable
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
				// Default maximum age is one day
				long maxAge = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				if (fileName != null && !"".equals(fileName)) {
					Playlist newPlaylist = loadPlaylist(fileName, maxAge);
					/*
					 * If this task is now cancelled, report the cancellation
					 * instead of the load result.
					 */
					if (cancelled || (store != null && store.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						/*
						 * If receiving the playlist succeeded, assign to this object's
						 * internal cache and publish the result to the 'catchers' 
						 * for the benefit of any activity that cares to know the latest.
						 */
						if (newPlaylist != null) {
							if (newPlaylist != null) {
								final Intent result = new Intent();
								result.setAction("com.prilezo.gujarati.Audio59874.PlaylistManager.broadcast.PLAYLIST_LOADED");
								result.addCategory(Intent.CATEGORY_DEFAULT);
								// The cache is set before sending, so receivers calling
								// getCurrentPlaylist() see the new playlist.
								playlist = newPlaylist;
								result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", fileName);
								sendBroadcast(result);
							}
						} else {
							/*
							 * Listeners receive the current status (e.g. STALE or
							 * NOT_FOUND) and decide themselves what to do next.
							 */
							final Intent result = new Intent();
							result.setAction("com.prilezo.gujarati.Audio59874.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries whatever status loadPlaylist left behind, for example
							// STALE, NOT_FOUND or ERROR_LOADING.
							result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
							result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(result);					
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.prilezo.gujarati.Audio59874.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist = playlist;
				if (basePlaylist != null) {
					final String playlistId = basePlaylist.getId();
					// Each id must name a string array. With the default 0, getStringArray throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
												"com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = 
						intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
					// A missing (null) file name passes this check. savePlaylist then rejects it
					// and broadcasts ERROR_SAVING.
					final boolean saveAfterExpand = 
						!"".equals(saveFileName) &&
						intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist newPlaylist = null;
					// This catches a CANCEL that arrived before expansion began. A cancel during
					// build() is caught by expander.isCancelled() below.
					if (cancelled) {
						// Catch case where request is stopped before playlist expansion started
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else if (basePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(basePlaylist.getId(), 
								basePlaylist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descs = resources.getStringArray(descsResId);
								String[] types = resources.getStringArray(trackTypesResId);
								newPlaylist = expander
									.setLoadMode(basePlaylist.getLoadMode())
									.setPlaylistMode(basePlaylist.getPlaylistMode())
									.setRepeatMode(basePlaylist.getRepeatMode())
									.setOwnerClassName(basePlaylist.getOwnerClassName())
									.addTracks(files, titles, descs, types)
									.build();
							}						
						}
					}
					
					/*
					 * If the expander was cancelled, report the cancellation.
					 */
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						/*
						 * If full playlist expansion worked, assign to this object's
						 * internal cache and publish the result.
						 */
						if (newPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (newPlaylist != null) {
								final Intent result = new Intent();
								result.setAction("com.prilezo.gujarati.Audio59874.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								result.addCategory(Intent.CATEGORY_DEFAULT);
								playlist = newPlaylist;
								result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", 
										newPlaylist.getId());
								sendBroadcast(result);
							}
							// The save runs in this same call, so the status goes EXPANDED, then
							// SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpand) {
								savePlaylist(newPlaylist, saveFileName);
							}
						} else {
							/*
							 * Expansion failed; the previously cached playlist is kept.
							 */
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.prilezo.gujarati.Audio59874.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist is cached, savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME"));
			} else if ("com.prilezo.gujarati.Audio59874.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand()
			}
		}	
	}
	
	
	/**
	 * Calling startService(Intent) with the CANCEL action sets the cancellation
	 * flag, marks the current store as cancelled, cancels the current expander
	 * and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.prilezo.gujarati.Audio59874.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// The flag stays set for the rest of this instance's life. It is only checked
				// before expansion starts and after a load returns.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
	    // CANCEL is still passed on, so it is also queued for onHandleIntent, where it does
	    // nothing.
	    return super.onStartCommand(intent, flags, startId);
	}	

	
	
	//---------------------------------------------------------------------------
	// Load/save/broadcast
	//---------------------------------------------------------------------------
	/**
	 * Load the specified playlist file. If maxAge is positive and the file's
	 * timestamp is more than maxAge milliseconds in the past (or lies in the
	 * future), the status is set to STALE and null is returned. Otherwise the
	 * playlist is read and the status is set to FRESH. A missing file sets
	 * NOT_FOUND, other read errors set ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist newPlaylist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading, so a slow load does not add to the age. For
				// example, with maxAge 86400000 and a timestamp 90000000 ms before now, the status
				// is STALE.
				long now = System.currentTimeMillis();
				store.load(this, fileName);
				// If the store was cancelled, the status stays LOADING and null is returned. If it
				// failed without throwing, the status is set to ERROR_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now-store.savedTimeMillis;
					// A maxAge of zero or less turns off the age check. A negative age means the
					// timestamp lies in the future, and that counts as stale.
					if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
						newPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return newPlaylist;
	}

	
	private void savePlaylist(Playlist newPlaylist, String fileName) {
		if (newPlaylist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(newPlaylist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				final Intent result = new Intent();
				result.setAction("com.prilezo.gujarati.Audio59874.PlaylistManager.broadcast.PLAYLIST_SAVED");
				result.addCategory(Intent.CATEGORY_DEFAULT);
				result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(result);					
				return;
			} catch (IOException iox) {
				iox.printStackTrace();
			}
		}
		// This is reached for a null playlist, a null or empty file name, or a write that threw
		// IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	private void broadcastError(String fileName, String playlistId) {
		Intent result = new Intent();
		result.setAction("com.prilezo.gujarati.Audio59874.PlaylistManager.broadcast.ERROR");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends the status field as last set, so call setStatus before broadcastError.
		result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			result.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(result);		
	}

}
