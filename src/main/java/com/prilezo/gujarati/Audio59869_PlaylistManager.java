/*
 * Runs playlist load, expand and save requests as a background IntentService, handling one intent
 * at a time and reporting each outcome by broadcast. onHandleIntent branches on the action: LOAD
 * reads a stored playlist through PlaylistStore and checks its age, EXPAND rebuilds the shared
 * playlist with tracks taken from four string-array resources through PlaylistExpander, and SAVE
 * writes the shared playlist out. The static sharedPlaylist carries each result on to the next
 * request and to other components. Each status change goes through setStatus, which mirrors it
 * into SharedPreferences so the static helpers can read it without a service instance. A CANCEL
 * intent is acted on in onStartCommand, on the main thread, instead of waiting behind queued
 * requests.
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

public class Audio59869_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance for as long as the process lives. Other
	 * components reach it through getCurrentPlaylist.
	 */
	private static Playlist sharedPlaylist = null; //Last loaded or expanded playlist.
	/**
	 * The store used by the latest load or save; onDestroy and onStartCommand reach it from the
	 * main thread to mark it cancelled, hence volatile.
	 */
	private volatile PlaylistStore storage;
	/**
	 * The expander from the latest EXPAND request, kept so a CANCEL or onDestroy can call cancel
	 * on it while build runs on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so a later LOAD with a filename, or EXPAND
	 * with a shared playlist, handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
	 * it, so the status must be set before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio59869_PlaylistManager() {
		super("Audio59869_PlaylistManager");
	}
	
	/**
	 * Returns what LOAD or EXPAND last stored, or what setCurrentPlaylist put there; null until
	 * one of them runs.
	 */
	static Playlist getCurrentPlaylist() {
		return Audio59869_PlaylistManager.sharedPlaylist;
	}
	
	/**
	 * Reads filename through a fresh PlaylistStore and returns its playlist only when the read
	 * succeeded and the data is young enough; otherwise it returns null and leaves the reason in
	 * status. A maxAge of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		long now;

		storage = new PlaylistStore();
		if(storage != null) {
			try {
				// The clock is read before the load, so time spent reading is not counted in the
				// age.
				now = System.currentTimeMillis();
				storage.load(this, filename);
				
				// A cancelled read is marked ERROR_LOADING here, but onHandleIntent then sees
				// storage.isCancelled and replaces it with CANCELLED_LOADING.
				if(storage.isCancelled() || storage.isFailed()) {
					//Reading was cancelled or failed; no playlist is returned.
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else if(maxAge <= 0) {
					playlist = storage.getPlaylist(this);
					
					setStatus(PlaylistStatus.FRESH);
				} else {
					long lastModified, ageInMillisecs;
					
					lastModified = storage.savedTimeMillis;
					ageInMillisecs = now - lastModified;

					// Example with the default of 86400000 ms: saved at 1000 and read at 86401500
					// gives an age of 86400500, over the limit, so STALE and a null result. A
					// saved time ahead of the clock gives a negative age, also treated as STALE.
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
	 * EXPAND and SAVE both read the value set here.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio59869_PlaylistManager.sharedPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an ERROR
	 * broadcast; otherwise writes through a new PlaylistStore and sends PLAYLIST_SAVED with the
	 * filename on success.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// SAVING is set before the write so onDestroy leaves this store alone and
			// isSavingOrExpanding reports true while it runs.
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStore(playlist);
			if(storage != null) {
				try {
					storage.save(this, filename);
							
					setStatus(PlaylistStatus.SAVED);
					
					//Broadcast intent, to inform any receivers that are waiting for the saved playlist.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Updates the field and persists the status name under "STATUS" so the static readers see the
	 * same value; commit writes synchronously, so the value is stored before the caller moves on
	 * to a broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = this.getSharedPreferences("com.prilezo.gujarati.Audio59869.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPref != null) {
			SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			if(sharedPrefEditor != null) {
				sharedPrefEditor.putString("STATUS", status.name());
				sharedPrefEditor.commit();
			}
		}
	}

	/**
	 * Sends ERROR with the current status name and adds filename and playlist id only when
	 * non-null, so receivers must treat both extras as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		//Broadcast error message
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.ERROR");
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
	 * Returns UNKNOWN when no status has been stored yet. A stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPref = context.getSharedPreferences("com.prilezo.gujarati.Audio59869.PlaylistManager", Context.MODE_PRIVATE);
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
			// Only a store that is still pending or running is marked CANCELLED.
			if(storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		
		// The expander is cancelled whatever the status, even during SAVING.
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if ("com.prilezo.gujarati.Audio59869.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
				// A missing max-age extra defaults to 86400000 ms, which is 24 hours.
				long maxAgeInMillisecs = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
					// Cancellation is checked before the result, so a CANCEL wins even over a
					// playlist that was read; the expander test can also match a cancelled
					// expander kept from an earlier EXPAND.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if(playlist != null) {
						if(playlist != null) {
							//Broadcast intent, to inform any receivers that are waiting for the loaded playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast goes out so receivers calling
							// getCurrentPlaylist find the new playlist.
							sharedPlaylist = playlist; //Store loaded playlist in static variable.
							broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why nothing was returned.
						broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// EXPAND works on what LOAD or setCurrentPlaylist last stored; with nothing stored
				// it ends at once with ERROR_EXPANDING.
				Playlist partialPlaylist = sharedPlaylist;
				if(partialPlaylist != null) {
					String playlistId = partialPlaylist.getId();
					
					int filesResId, titlesResId, descriptionsResId, trackTypesResId;
					String[] files;
					String[] fileTitles;
					String[] fileDescriptions;
					String[] trackTypes;
					
					// Each id is 0 when its extra is absent; the four arrays are later passed
					// together to addTracks.
					filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
					// The empty-string test lets a null filename through, so with the flag set a
					// null name reaches savePlaylist, which answers ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist fullPlaylist = null;
					// A CANCEL received before this point ends the request without building
					// anything.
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
										
								// The full playlist keeps the partial one's id, title, load,
								// playlist and repeat modes and owner class name, and gains the
								// tracks from the four arrays.
								fullPlaylist = expander.setLoadMode(partialPlaylist.getLoadMode())
												.setPlaylistMode(partialPlaylist.getPlaylistMode())
												.setRepeatMode(partialPlaylist.getRepeatMode())
												.setOwnerClassName(partialPlaylist.getOwnerClassName())
												.addTracks(files, fileTitles, fileDescriptions, trackTypes)
												.build();
							}
						}
					}
					
					// An expander cancelled during build is reported as CANCELLED_EXPANDING even
					// if build returned a playlist.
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
							broadcastIntent.setAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = fullPlaylist; //Store expanded playlist in static variable.
							broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						
						// The save starts only after the expanded playlist is stored and
						// announced, so PLAYLIST_EXPANDED comes before PLAYLIST_SAVED or the save
						// error.
						if(saveAfterExpanding) {
							savePlaylist(fullPlaylist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again for a valid request, or replaces it with
				// ERROR_SAVING when sharedPlaylist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				
				savePlaylist(sharedPlaylist, intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME"));
			} else if ("com.prilezo.gujarati.Audio59869.PlaylistManager.action.CANCEL".equals(action)) {
				//Cancellation is handled in onStartCommand.
			}			
		}
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "com.prilezo.gujarati.Audio59869.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(storage != null) {
				storage.state = TaskState.CANCELLED;
			}

			if(expander != null) {
				expander.cancel();
			}

			// stopSelf without a start id stops the service even with intents still queued, which
			// leads to onDestroy.
			this.stopSelf();
		}
		
    	return super.onStartCommand(intent, flags, startId);
	}
}
