package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that handles loading and saving of playlists in the background.
 * This <code>Service</code> uses the <code>PlaylistStore</code> class to load or save playlists and the
 * <code>PlaylistExpander</code> class to build a playlist from the contents of the resources specified
 * in the intent.
 */
public class Audio59868_PlaylistManager extends IntentService {
	/**
	 * Keeps track of the current playlist
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Holds the store for the running load or save so onStartCommand and onDestroy, on other
	 * threads, can mark it cancelled. Volatile makes each new reference visible to them.
	 */
	private volatile PlaylistStore store = null;
	private volatile PlaylistExpander expander = null;
	
	/**
	 * Cancelled state
	 */
	private volatile boolean cancelled = false;

	/**
	 * Holds the last value passed to setStatus. Broadcasts read this field, and the static queries
	 * read the copy in shared preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;;
	
	/**
	 * The static field is shared by every instance and outlives a destroyed service within the
	 * same process.
	 */
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	/**
	 * Runs synchronously on the worker thread. Returns null unless the file loaded, was neither
	 * cancelled nor failed, and is fresh enough; status records the reason.
	 */
	private Playlist loadPlaylist(final String localFilename, 
			long expiryTime){
		Playlist playlist = null;
		
		// Run this in the current thread
		store = new PlaylistStore();
		
		if( store != null ){							
			try {
				// Load the file
				long currentTime = System.currentTimeMillis();
				// The current time is read before loading, so reading time does not add to the
				// age.
				store.load(this, localFilename);
				
				// A cancelled load sets no status here, so the caller sees LOADING with
				// a null playlist.
				if(  !store.isCancelled() && 
						!store.isFailed() ){
					// With the default of 86400000 ms, a file stamped 25 hours ago has age
					// 90000000 and is STALE. A future timestamp gives a negative age and is also
					// STALE.
					long age = currentTime - store.savedTimeMillis;
					// A non-positive expiry time disables the age check
					if( expiryTime > 0 && (age < 0 || age > expiryTime) ){
						// Store time has expired -> discard
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Extract the playlist
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if( !store.isCancelled() ){
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e){
				// FileNotFoundException must precede IOException, its superclass, or a missing
				// file would become ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}	
		
		return playlist;
	}
		
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	
	/**
	 * Only a non-null playlist with a non-empty filename is written. Any other path, including an
	 * IOException, ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, final String localFilename){		
		if( playlist != null && localFilename != null && !"".equals(localFilename)){
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if( store != null ){
				try {
					// Save the file
					store.save(this, localFilename);
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast this saved event
					Intent i = new Intent();
					i.setAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", localFilename);
		            
		            sendBroadcast(i);

					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(localFilename, null);
	}
	
	private void setStatus(PlaylistStatus newStatus){
		status = newStatus;
		
		// commit() writes synchronously, so the status is stored before any broadcast that follows
		// it.
		SharedPreferences localSharedPreferences = getSharedPreferences("com.prilezo.gujarati.Audio59868.PlaylistManager", MODE_PRIVATE);
		if( localSharedPreferences != null ){
			SharedPreferences.Editor localEditor = localSharedPreferences.edit();
			
			if( localEditor != null ){
				localEditor.putString("STATUS", newStatus.name());
				localEditor.commit();
			}			
		}
	}

	private void broadcastError(String localFilename, String playlistId){
		// Broadcast an error event
		Intent i = new Intent();
		i.setAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
		
		if( localFilename != null ){
			i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", localFilename);			
		}			

		if(  playlistId != null ){
			i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlistId);			
		}			

        sendBroadcast(i);
	}	
	
	/**
	 * Reflects the last persisted status, possibly left by an earlier run of the service, not a
	 * live check of the worker.
	 */
	static boolean isExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.EXPANDING); 
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING); 
	}

	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING); 
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. A stored name that is not a PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context){
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences localSharedPreferences = context.getSharedPreferences("com.prilezo.gujarati.Audio59868.PlaylistManager", MODE_PRIVATE);
		
		// Read the last status stored by setStatus
		if( localSharedPreferences != null &&
			localSharedPreferences.contains("STATUS")){
			String key = localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(key);
		}			
		
		return status;
	}
	
	public Audio59868_PlaylistManager() {
		// This name is given to the worker thread that runs onHandleIntent.
		super("Audio59868_PlaylistManager");
	}
	

	@Override
	public void onCreate() {
		super.onCreate();	
	}
	
	/**
	 * Cancels a pending or running load but leaves the store alone while SAVING. The expander is
	 * cancelled in any state.
	 */
	@Override
    public void onDestroy() {	
		// Cleanup
		if( status != PlaylistStatus.SAVING && 
			store != null &&
			(store.isPending() || store.isRunning()) ){
			// Ensure that the store operation is cancelled
			store.state = TaskState.CANCELLED;
		}
		if( expander != null &&
				(expander.isPending() ||
				expander.isRunning()) ){		
			expander.cancel();
		}

    	super.onDestroy();
	}
	
	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is processed at a time, 
	 * but the processing happens on a worker thread that runs independently from other application logic. 
	 * So, if this code takes a long time, it will hold up other requests to the same IntentService, but it will 
	 * not hold up anything else. When all requests have been handled, the IntentService stops itself, so 
	 * you should not call stopSelf().
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			// Extract the action this intent represents
			final String action = intent.getAction();
			
			if ("com.prilezo.gujarati.Audio59868.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);	
				
				final String localFilename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
				final long expiryTime = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
						// One day tolerance
						86400000L);

				if(localFilename == null || "".equals(localFilename)){
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(localFilename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(localFilename, expiryTime);
	            
	            // Checks every cancellation source, since a CANCEL handled in onStartCommand can
	            // land while loadPlaylist runs here.
	            if(!cancelled &&
					(store == null || 
					!store.isCancelled()) &&
					(expander == null || 
					!expander.isCancelled())){
					// Extraction was successful
					if( playlist != null ){
			            if (playlist != null) {
			                // Broadcast a success event
			                Intent i = new Intent();
			                i.setAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_LOADED");
			                i.addCategory(Intent.CATEGORY_DEFAULT);
			                // Set before sending, so a receiver calling getCurrentPlaylist on
			                // PLAYLIST_LOADED gets the new playlist.
			                setCurrentPlaylist(playlist);
			                i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", localFilename);
			                
			                sendBroadcast(i);
			            }
					}
					else {
						// Broadcast a not-loaded event with the current status
						Intent i = new Intent();
		                i.setAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                i.addCategory(Intent.CATEGORY_DEFAULT);
		                // Holds STALE, NOT_FOUND, ERROR_LOADING or LOADING, telling the receiver
		                // why nothing was loaded.
		                i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
						
						i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", localFilename);			

			            sendBroadcast(i);
					}

				}
				// Was Cancelled. Notify.
				else {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(localFilename, null);
				}
			}
			else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);	

				//
			    // Use the files & resources to build a playlist filter
				//
				final Playlist configPlaylist = currentPlaylist;
				if( configPlaylist != null){
					final String playlistId = configPlaylist.getId();
					
					// A missing resource id defaults to 0, which getStringArray cannot resolve, so
					// it throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0x0);
					final int titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0x0);
					final int descriptionsResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0x0);
					final int trackTypesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0x0);
			
					final String localFilename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(localFilename) && 
							intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
									false));
					// Result to be broadcast to the caller
					Playlist expandedPlaylist = null;
					if( !cancelled ){
						if( configPlaylist != null ){
							final Resources resources = this.getResources();
							if( resources != null ){
								// The expander encapsulates the filtering algorithm
								expander = new PlaylistExpander(configPlaylist.getId(), configPlaylist.getTitle());
								if( expander != null ){
									
									// Get the filter resources named by the intent extras
									final String[] filesArray = resources.getStringArray(filesResId);
									final String[] titlesArray = resources.getStringArray(titlesResId);
									final String[] descArray = resources.getStringArray(descriptionsResId);
									final String[] typesArray = resources.getStringArray(trackTypesResId);
		
									expandedPlaylist = expander.setLoadMode(configPlaylist.getLoadMode()).
											setPlaylistMode(configPlaylist.getPlaylistMode()).setRepeatMode(configPlaylist.getRepeatMode()).
											setOwnerClassName(configPlaylist.getOwnerClassName()).addTracks(filesArray, titlesArray, descArray, typesArray).
											build();
								}
							}
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, configPlaylist.getId());
						return;
					}

					//
					// NOTE: cancellation at this point will be ignored
					//
					if( expander != null &&
						expander.isCancelled()){
						// A cancel arriving during build() yields CANCELLED_EXPANDING even if
						// build() returned a playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if( expandedPlaylist != null ){
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {
			                // Broadcast a success event
			                Intent i = new Intent();
			                i.setAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			                i.addCategory(Intent.CATEGORY_DEFAULT);
			                // Set before broadcasting, so receivers of PLAYLIST_EXPANDED can fetch
			                // it through getCurrentPlaylist.
			                setCurrentPlaylist(expandedPlaylist);

							// Broadcast the playlist id
			                i.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
			                
			                sendBroadcast(i);
			            }

						// Write the playlist to a local file if required
						if( saveAfterExpanding ){
							// Runs after the success broadcast, so PLAYLIST_SAVED or the save
							// error always follows PLAYLIST_EXPANDED.
							savePlaylist(expandedPlaylist, localFilename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current when this intent is handled, as set by an
				// earlier LOAD or EXPAND.
				setStatus(PlaylistStatus.SAVING);
									
				final String localFilename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, localFilename);
			}
			else if ("com.prilezo.gujarati.Audio59868.PlaylistManager.action.CANCEL".equals(action)){
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(intent != null){
			// Extract the action this intent represents
			final String action = intent.getAction();        
			if("com.prilezo.gujarati.Audio59868.PlaylistManager.action.CANCEL".equals(action)){
				// Never cleared; lasts until this instance is destroyed.
				cancelled = true;
				
				if(store != null){
					store.state = TaskState.CANCELLED;
				}
				if(expander != null){
					expander.cancel();
				}

				// stopSelf() without a start id stops the service even with intents still queued,
				// and onDestroy then runs.
				this.stopSelf();
			}
		}
        
        // The super call queues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
	}


}
