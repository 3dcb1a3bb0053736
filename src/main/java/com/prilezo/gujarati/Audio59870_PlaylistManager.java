/*
 * Accepts playlist requests as intents and handles them one by one on an IntentService worker
 * thread: LOAD reads a saved playlist and rejects one older than a maximum age, EXPAND fills the
 * shared playlist with tracks from string-array resources, and SAVE writes it to a file. The
 * static sharedPlaylist passes each result from one request to the next and to other components
 * through getCurrentPlaylist. setStatus keeps an in-memory status and a copy in SharedPreferences,
 * which the static isExpanding, isLoadingOrExpanding and isSavingOrExpanding helpers read. Results
 * go out as broadcasts, and a CANCEL intent is handled in onStartCommand as soon as it arrives.
 */
package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio59870_PlaylistManager extends IntentService {
	/**
	 * Static, so it survives across service instances while the process lives.
	 */
	private static Playlist sharedPlaylist = null; //Last loaded or expanded playlist.
	/**
	 * Replaced on every load and save; volatile because the main thread marks it cancelled while
	 * the worker thread uses it.
	 */
	private volatile PlaylistStore storage;
	/**
	 * Holds the expander of the latest EXPAND so onStartCommand or onDestroy can cancel its build.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Raised by CANCEL and never lowered, so later LOAD and EXPAND requests in this instance that
	 * get past their input checks end as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Read by broadcastError and the PLAYLIST_NOT_LOADED broadcast, so setStatus must run before
	 * they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio59870_PlaylistManager() {
		super("Audio59870_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return Audio59870_PlaylistManager.sharedPlaylist;
	}
	
	/**
	 * Loads filename through a new PlaylistStore and returns the playlist only when the read
	 * neither failed nor was cancelled and the saved copy is within maxAge; zero or a negative
	 * maxAge skips the age test. Otherwise it returns null and records why in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long now;

		storage = new PlaylistStore();
		if(storage != null) {
			try {
				// Taken before the read, so the age check ignores the time the read itself takes.
				now = System.currentTimeMillis();
				storage.load(this, filename);
				
				if(storage.isCancelled() || storage.isFailed()) {
					//Reading was cancelled or failed; no playlist is returned.
					if(!storage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else if(maxAge <= 0) {
					playlist = storage.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
				} else {
					long lastModified, ageInMillisecs;
					
					lastModified = storage.savedTimeMillis;
					ageInMillisecs = now - lastModified;

					// Example: with maxAge 86400000, a copy saved at 5000 and checked at 86406000
					// is 86401000 ms old, so it is STALE and null is returned. A negative age,
					// from a saved time later than now, is also STALE.
					if(ageInMillisecs < 0 || ageInMillisecs > maxAge) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch(FileNotFoundException fileNotFoundEx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Sets the playlist that EXPAND and SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio59870_PlaylistManager.sharedPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename fails with ERROR_SAVING and an ERROR broadcast;
	 * otherwise a new PlaylistStore writes it and PLAYLIST_SAVED is sent with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is recorded before writing so onDestroy does not mark this store cancelled
			// mid-save.
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(playlist);
			if(storage != null) {
				try {
					storage.save(this, filename);
							
					setStatus(PlaylistStatus.SAVED);
					
					//Broadcast intent, to inform any receivers that are waiting for the saved playlist.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch(IOException ioEx) {
					ioEx.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Persists the status name under "STATUS" as well as the field; commit is synchronous, so the
	 * stored value is current before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = this.getSharedPreferences("com.prilezo.gujarati.Audio59870.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPref != null) {
			SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			if(sharedPrefEditor != null) {
				sharedPrefEditor.putString("STATUS", status.name());
				sharedPrefEditor.commit();
			}
		}
	}

	/**
	 * The filename and playlist-id extras are included only when non-null; the status extra is
	 * always present.
	 */
	private void broadcastError(String filename, String playlistId) {
		//Broadcast error message
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) { broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename); }
		if(playlistId != null) { broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlistId); }
		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gives UNKNOWN when nothing is stored yet; valueOf throws IllegalArgumentException if the
	 * stored string is not a PlaylistStatus name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.prilezo.gujarati.Audio59870.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPref != null) {
			if(sharedPref.contains("STATUS")) {				
				status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) { //Don't cancel a save in progress.
			// Only a pending or running store is marked CANCELLED.
			if(storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		
		// Unlike the store, the expander is cancelled even while SAVING.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if ("com.prilezo.gujarati.Audio59870.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
				// Without the extra the limit is 86400000 ms, one day.
				long maxAgeInMillisecs = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// Checked first, so a CANCEL outranks a successfully read playlist; a
					// cancelled expander from an earlier EXPAND in this instance also matches.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							//Broadcast intent, to inform any receivers that are waiting for the loaded playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending so receivers can fetch it with
							// getCurrentPlaylist.
							sharedPlaylist = playlist; //Store loaded playlist in static variable.
							broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers get the reason, such as STALE, NOT_FOUND or ERROR_LOADING,
						// from this extra.
						broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.prilezo.gujarati.Audio59870.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Without a playlist from LOAD or setCurrentPlaylist there is nothing to expand,
				// and the request ends with ERROR_EXPANDING.
				Playlist partialPlaylist = sharedPlaylist;
				if(partialPlaylist != null) {
					String playlistId = partialPlaylist.getId();
					
					int filesResId, titlesResId, descriptionsResId, trackTypesResId;
					String[] files;
					String[] fileTitles;
					String[] fileDescriptions;
					String[] trackTypes;
					
					// Missing extras give resource id 0; the four arrays go to addTracks together.
					filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so with the flag set savePlaylist receives
					// null and reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist fullPlaylist = null;
					// Returns before building when a CANCEL has already arrived.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, partialPlaylist.getId());
						return;
					} else if(partialPlaylist == null) {
						fullPlaylist = null;
					} else {
						Resources resources = this.getResources();
						if(resources != null) {
							expander = new PlaylistExpander(partialPlaylist.getId(), partialPlaylist.getTitle());
							
							if(expander != null) {
								files = resources.getStringArray(filesResId);
								fileTitles = resources.getStringArray(titlesResId);
								fileDescriptions = resources.getStringArray(descriptionsResId);
								trackTypes = resources.getStringArray(trackTypesResId);
										
								// Copies id, title, load, playlist and repeat modes and owner
								// class name from the partial playlist, then adds the tracks from
								// the arrays.
								fullPlaylist = expander.setLoadMode(partialPlaylist.getLoadMode())
												.setPlaylistMode(partialPlaylist.getPlaylistMode())
												.setRepeatMode(partialPlaylist.getRepeatMode())
												.setOwnerClassName(partialPlaylist.getOwnerClassName())
												.addTracks(files, fileTitles, fileDescriptions, trackTypes)
												.build();
							}
						}
					}
					
					// Cancellation during build wins over a returned playlist.
					if((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if(fullPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if(fullPlaylist != null) {
							//Broadcast intent, to inform any receivers that are waiting for the expanded playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = fullPlaylist; //Store expanded playlist in static variable.
							broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						
						// Runs after the PLAYLIST_EXPANDED broadcast, so that broadcast always
						// comes before PLAYLIST_SAVED or the save error.
						if(saveAfterExpanding) {
							savePlaylist(fullPlaylist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.prilezo.gujarati.Audio59870.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist repeats SAVING for a valid request or switches to ERROR_SAVING when
				// the shared playlist or filename is missing.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(sharedPlaylist, intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME"));
			} else if ("com.prilezo.gujarati.Audio59870.PlaylistManager.action.CANCEL".equals(action)) {
				//Cancellation is handled in onStartCommand.
			}			
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "com.prilezo.gujarati.Audio59870.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(storage != null) {
				storage.state = TaskState.CANCELLED;
			}

			if(expander != null) {
				expander.cancel();
			}

			// Stopping without a start id ends the service even with requests still queued, and
			// onDestroy runs next.
			this.stopSelf();
		}
		
    	return super.onStartCommand(intent, flags, startId);
	}
}
