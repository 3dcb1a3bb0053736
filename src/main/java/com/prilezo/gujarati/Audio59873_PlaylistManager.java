package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Service that loads, expands and saves the shared playlist, handling one intent at a time on its
 * worker thread. Each status change is mirrored into shared preferences so the static helpers
 * below can report progress to other components without binding.
 */
public class Audio59873_PlaylistManager extends IntentService {

	/*
	 ****************************************** Actions ******************************************
	 */
	
	/** Action to cancel loading or expanding */
	public static final String	ACTION_CANCEL	= "com.prilezo.gujarati.Audio59873.PlaylistManager.action.CANCEL";							

	/** Action to expand a playlist from a local list of file names and titles. <br/>
	 * 
	 * Use the the following extras:
	 * EXTRA_FILES_RES_ID, 
	 * EXTRA_TITLES_RES_ID,
	 * EXTRA_DESCRIPTIONS_RES_ID,
	 * EXTRA_TRACK_TYPES_RES_ID,
	 * EXTRA_FILENAME and 
	 * EXTRA_SAVE_AFTER_EXPANDING	<br/>
	 * 
	 * Default behaviour is to _not_ save after expanding	
	 *  */
	public static final String	ACTION_EXPAND	= "com.prilezo.gujarati.Audio59873.PlaylistManager.action.EXPAND";							
	
	/** Action to save playlist from member variables to file <br/>
	 * 
	 * Use EXTRA_FILENAME as extra to specify the file name 
	 *  */
	public static final String	ACTION_SAVE		= "com.prilezo.gujarati.Audio59873.PlaylistManager.action.SAVE";

	/** Action to load playlist from file to member variables <br/>
	 * 
	 * Use EXTRA_FILENAME as extra to specify the file name and EXTRA_MAX_AGE_MILLISECS for the maximum age
	 *  */
	public static final String	ACTION_LOAD		= "com.prilezo.gujarati.Audio59873.PlaylistManager.action.LOAD";

	/*
	 ****************************************** Broadcasts ******************************************
	 */
	/** Playlist was loaded. Use EXTRA_FILENAME to retrieve the filename from the received broadcast intent */
	public static final String	BROADCAST_PLAYLIST_LOADED	= "com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/** 
	 * Playlist was not loaded.
	 * Use EXTRA_FILENAME to retrieve the filename from the received broadcast intent 
	 * Use EXTRA_STATUS to retrieve the exit status */
	public static final String	BROADCAST_PLAYLIST_NOT_LOADED	= "com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/** Playlist was expanded. Use EXTRA_PLAYLIST_ID to retrieve the playlist ID from the received broadcast intent */
	public static final String	BROADCAST_PLAYLIST_EXPANDED	= "com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/** Playlist was saved. Use EXTRA_FILENAME to retrieve filename from the received broadcast intent */
	public static final String	BROADCAST_PLAYLIST_SAVED	= "com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/** 
	 * Error has occurred: Use EXTRA_STATUS to retrieve the exit status.
	 * Use EXTRA_PLAYLIST_ID and/or EXTRA_FILENAME to identify the playlist. */
	public static final String	BROADCAST_ERROR				= "com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.ERROR";

	/*
	 ****************************************** Extras ******************************************
	 */
	/** ID of the playlist */
	public static final String	EXTRA_PLAYLIST_ID	= "com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID";

	/** File name of a playlist. When a) loading the file or b) saving playlist to file */
	public static final String	EXTRA_FILENAME	= "com.prilezo.gujarati.PlaylistManager.extra.FILENAME";

	/** Status of a playlist */
	public static final String	EXTRA_STATUS	= "com.prilezo.gujarati.PlaylistManager.extra.STATUS";

	/** Maximum age of a loaded playlist in milliseconds */
	public static final String	EXTRA_MAX_AGE_MILLISECS	= "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** Should the playlist be saved to the file after expanding */
	public static final String	EXTRA_SAVE_AFTER_EXPANDING	= "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/** Resource ID of the array of file names - local structure that is expanded to the playlist */
	public static final String	EXTRA_FILES_RES_ID	= "com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID";

	/** Resource ID of the array of titles - local structure that is expanded to the playlist */
	public static final String	EXTRA_TITLES_RES_ID	= "com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID";

	/** Resource ID of the array of descriptions - local structure that is expanded to the playlist */
	public static final String	EXTRA_DESCRIPTIONS_RES_ID	= "com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** Resource ID of the array of track type labels - local structure that is expanded to the playlist */
	public static final String	EXTRA_TRACK_TYPES_RES_ID	= "com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** Current playlist. Held when app is alive */
	private static Playlist currentPlaylist;	
	
	/**
	 * Returns the playlist set by the last successful load or expand, or by setCurrentPlaylist. It
	 * is null before any of these.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/** Current playlist store */
	private volatile	PlaylistStore			store;	

	/** Current playlist expander */
	private volatile 	PlaylistExpander 		expander;	

	/** Set when a cancel action has been received */
	private volatile boolean cancelled;

	/** Current status of file store service */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;	
		
	public Audio59873_PlaylistManager() { super("Audio59873_PlaylistManager"); }

	/**
	 * Returns the stored playlist only for a completed, fresh load; otherwise returns null. The
	 * status is then STALE, NOT_FOUND or ERROR_LOADING, or left as it was after a cancelled
	 * load. A maxage of zero or less disables the age check. With maxage 86,400,000 and a
	 * file stamped 90,000,000 ms ago, the age exceeds the limit and the result is STALE. A future
	 * timestamp yields a negative age and is STALE as well.
	 */
	private Playlist loadPlaylist(String filename, long maxage) {
		
		Playlist result = null;
		
		store = new PlaylistStore();
		
		if(store != null) 
		{
			try
			{
				// Taken before loading, so the time spent reading the file is not counted in the
				// age.
				long now = System.currentTimeMillis();
				
				// Load file
				store.load(Audio59873_PlaylistManager.this, filename );
				if(!store.isCancelled() && !store.isFailed()) { // Complete load
					long age = now - (store.savedTimeMillis);
					if(maxage > 0 && (age < 0 || age > maxage))	
						setStatus(PlaylistStatus.STALE);
					else {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if(!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException fnf) {
				// This handler must precede the IOException one, because FileNotFoundException is
				// its subclass and the reverse order does not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace(); 
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		
		return result;
	}

	/** Sets the current playlist */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Audio59873_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Ends with either a SAVED broadcast or an error broadcast, both carrying the filename. A null
	 * playlist or a null or empty filename fails before any file is touched.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Is there anything to save?
		if(playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Save playlist to file 
		store = new PlaylistStore(playlist);
		if(store != null) 
		{
			try
			{
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Broadcast saved playlist intent
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				// A broadcast reaches only receivers whose filter lists all of its categories, so
				// receivers must declare CATEGORY_DEFAULT.
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);			
				return;	// Success
			} 
			catch (IOException e) {
				e.printStackTrace(); 
			}
		}

		// Not successful!
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		return;
	}

	/**
	 * Updates the field and the preference together. commit is synchronous, so readStatus sees the
	 * new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Store status using shared preferences
		SharedPreferences sp = getSharedPreferences("com.prilezo.gujarati.Audio59873.PlaylistManager", 0);
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {
		// Broadcast error intent
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Read from the field, so the final status must be set before this is called.
		intent.putExtra(EXTRA_STATUS, status.name());	

		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistID != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		
		sendBroadcast(intent);			
		
	}

	/**
	 * The persisted status outlives the process, so a value left by an interrupted run is reported
	 * as is.
	 */
	static boolean isExpanding(ContextWrapper cw) {
	
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}	
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		
		PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)?true:false;
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		
		PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)?true:false;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. A stored value must be a PlaylistStatus constant
	 * name, since valueOf throws IllegalArgumentException otherwise.
	 */
	private static PlaylistStatus readStatus(ContextWrapper cw) {
		
		PlaylistStatus result = PlaylistStatus.UNKNOWN; 
		
		SharedPreferences sp = cw.getSharedPreferences("com.prilezo.gujarati.Audio59873.PlaylistManager", 0);
		
		if(sp != null && sp.contains("STATUS") ) { 
			result = PlaylistStatus.valueOf(	sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return result;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	/**
	 * A save in progress runs to completion. Other store work is stopped through its state, and a
	 * running expansion is cancelled.
	 */
	@Override
	public void onDestroy() { 	
		// Do not interrupt a save in progress
		if(status != PlaylistStatus.SAVING && store != null) {
			// cancel thread operation and cleanup
			if (store.isRunning() || store.isPending()) {
				store.state = TaskState.CANCELLED;
			}
		}
	
		if(expander != null) {
			// cancel thread operation and cleanup
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	} 

	/**
	 * Runs on the worker thread, one intent at a time in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				
				// Load playlist 

				String 		filename = 	intent.getStringExtra(EXTRA_FILENAME);
				// The default is 86,400,000 ms (1000*60*60*24), small enough to compute in int
				// before widening to long.
				long 		maxage = 	intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);	// Default maximum age is 1 day
				Playlist	result = null;
				
				if(filename != null && !"".equals(filename)) {
					
					// Load file from storage
					result = loadPlaylist( filename , maxage );
					
				}			
				else { 
					// No file name given
					setStatus( PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				} 

				// Have we been cancelled?
				if(cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
					
					// Checked after loading returns, so a completed load is still discarded once a
					// cancel has been requested.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);

				}	
				else {
					
					if(result != null) {

						if(result != null) {
							// Broadcast playlist loaded
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so that receivers calling getCurrentPlaylist
							// get the new playlist.
							currentPlaylist = result;
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);			
						}
					}
	
					else {
	
						// Broadcast playlist NOT loaded
	
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the reason recorded while loading, such as STALE or NOT_FOUND.
						i.putExtra(EXTRA_STATUS, status.name());	
						i.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(i);			
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))  {

				setStatus(PlaylistStatus.EXPANDING);
				// Read once, so the expansion uses a single source playlist throughout.
				Playlist source = currentPlaylist;
				Playlist result = null;
				// Get resources for the string arrays
				String playlistID = null;
				if(source != null) {
					playlistID = source.getId();
					Resources resources = null;
					
					// A missing resource extra reads as 0.
					int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int types_ResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean doSave = false;
					// A null filename passes this test, and savePlaylist then fails it with
					// ERROR_SAVING.
					if(!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) 
					{
						doSave = true;
					}
					if(cancelled) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					}
					else
					if(source != null) 
					{
						resources = getResources();
						if(resources != null)
						{
							expander = new PlaylistExpander(source.getId(), source.getTitle());
							if(expander != null) {
								String[] files = resources.getStringArray(filesResID);
								String[] titles = resources.getStringArray(titlesResID);
								String[] descr = resources.getStringArray(descrResID);
								String[] tt =  resources.getStringArray(types_ResID);

								result = expander 
									.setLoadMode(source.getLoadMode())
									.setPlaylistMode(source.getPlaylistMode())
									.setRepeatMode(source.getRepeatMode())
									.setOwnerClassName(source.getOwnerClassName())
									.addTracks(files, titles, descr, tt)
									.build();
							}
						}
					}
	
					// A cancel wins over a result that was already built, which is then dropped.
					if(expander != null && expander.isCancelled()) 
					{

						// Broadcast NOT expanded
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						
					}
					else if(result != null) 
					{

						setStatus(PlaylistStatus.EXPANDED);

						if(result != null) {

							// Broadcast result
							Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							i.putExtra(EXTRA_PLAYLIST_ID, result.getId());
							sendBroadcast(i);			
						}
						
						// Saving happens after the EXPANDED broadcast and leaves the status at
						// SAVED or ERROR_SAVING.
						if(doSave) 
						{
							savePlaylist(result, filename);
						}
					}
					else 
					{

						setStatus( PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
						
					}
				}
				else
				{
					// No playlist to expand
					setStatus( PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
	
			}
			
			else if(ACTION_SAVE.equals(action)) {
				
				// savePlaylist sets SAVING again once its checks pass, or ERROR_SAVING if they
				// fail.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
				
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread as soon as the intent arrives, while onHandleIntent waits behind
	 * queued work. This lets a cancel reach an operation already in progress. The fields are
	 * copied to locals so the null check and the call act on the same object.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Cancel any running operations
			PlaylistStore s = store;
			if(s != null) { s.state = TaskState.CANCELLED; }
			PlaylistExpander e = expander;
			if(e != null) { e.cancel(); }
			stopSelf();
		}
		// The superclass queues every intent for onHandleIntent, including CANCEL, which is a
		// no-op there.
		return super.onStartCommand(intent, flags, startId);
	}

}
