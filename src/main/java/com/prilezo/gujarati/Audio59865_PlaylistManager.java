package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread, while
 * CANCEL is acted on in onStartCommand on the main thread. Fields touched from both threads are
 * volatile for that reason. Action and broadcast names carry this class's own prefix, but the
 * extra keys are shared with the other PlaylistManager classes.
 */
public class Audio59865_PlaylistManager extends IntentService {

    private volatile PlaylistExpander expander;
    private volatile PlaylistStore playlistStore;
    
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Set only by a CANCEL intent, and nothing in this class clears it, so once set it affects
     * every later LOAD and EXPAND on this instance.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives this service instance and is what EXPAND and SAVE work on. Only a
     * successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    public Audio59865_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio59865_PlaylistManager");
    }

    /**
     * Returns the current playlist, loaded or expanded by the last running
     * instance of this service.
     * 
     * The current playlist is static so that it can be retrieved by other
     * components of the application.
     * 
     * @return The most recently loaded/expanded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from a file.
     * 
     * This is a synchronous call which will block until the load is
     * complete or an error occurs.
     * 
     * @param filename The filename of the playlist.
     * @param maxAge The maximum allowed age (in milliseconds) of the
     *               playlist.  Older playlists will be considered
     *               stale and not loaded.
     * @return The loaded playlist.  Null if the operation fails for 
     *         any reason.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        
        // Stays null on every path except a fresh load, so callers read the status to learn why.
        Playlist playlist = null;
        
        // Set up the PlaylistStore
        playlistStore = new PlaylistStore();
        
        if (playlistStore != null) {
            
            // If the store reports cancelled or failed without throwing, null is returned. A failed
            // store sets ERROR_LOADING here; a cancelled one is reported by the caller.
            try {
                
                // Taken before the load so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                
                // Load the playlist
                playlistStore.load(this, filename);
                    
                    // Only continue if not cancelled
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                        
                    // Check that the playlist is a valid age
                    long age = now - playlistStore.savedTimeMillis;
                    // A maxAge of zero or less turns the age check off. A negative age, meaning a
                    // modification time in the future, counts as stale. With the default 86400000,
                    // a file changed 25 hours ago has an age of 90000000, so it is stale and null
                    // is returned.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        
                        // OK
                        playlist = playlistStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                    
                } else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must stay
                // first or a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
        
    }

    /**
     * Sets the reference to the loaded (and possibly expanded) playlist in use.
     * 
     * This is determined by the various LOAD* and EXPAND methods of the
     * PlaylistManager service.  
     * 
     * @param playlist The playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the given file.
     * 
     * @param playlist The playlist to save
     * @param filename The filename of the saved playlist
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename skips to the failure tail below, giving
        // ERROR_SAVING and an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            
            setStatus(PlaylistStatus.SAVING);
            
            // Set up the PlaylistStore
            playlistStore = new PlaylistStore(playlist);
            
            if (playlistStore != null) {
                
                try {
                    
                    // Save the playlist
                    playlistStore.save(this, filename);
                    
                    // It worked
                    setStatus(PlaylistStatus.SAVED);
                    
                    // Send a broadcast
                    Intent broadcast = new Intent();
                    broadcast.setAction(
                            "com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    );
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", 
                            filename
                    );
                    // Sent only after save returned without throwing and the status is already
                    // SAVED.
                    sendBroadcast(broadcast);
                    
                    // Returning here leaves the failure tail for invalid input and a thrown
                    // IOException only.
                    return;
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
            } else {
                return;
            }
        }
        
        // If we get here, then it failed.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        
    }
    
    /**
     * Sets the status of the playlist manager service.
     * 
     * @param newStatus The new status of the playlist manager service.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The in-memory copy feeds broadcastError and onDestroy. The preference copy lets other
        // components read the state through readStatus without a reference to this instance.
        // commit() writes synchronously, so the value is stored before the next step runs.
        status = newStatus;
        // The preference file name is specific to this class, so each PlaylistManager class keeps
        // its own status.
        SharedPreferences preferences = getSharedPreferences(
                "com.prilezo.gujarati.Audio59865.PlaylistManager", MODE_PRIVATE
        );
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcasts an intent indicating that an error has occured while 
     * using the PlaylistManager service.
     * 
     * @param filename If required, the name of the file that failed to load or
     *                 save (can be null).
     * @param playlistId If required, the playlist ID of the playlist that failed 
     *                   to expand (can be null).
     */
    private void broadcastError(String filename, String playlistId) {
        
        Intent broadcast = new Intent();
        broadcast.setAction(
                "com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.ERROR"
        );
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status was set last, so callers set the failure status before calling
        // this.
        broadcast.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }
    
    /**
     * Checks whether the Playlist Manager service is expanding a playlist.
     * 
     * @param contextWrapper Representation of the current context.
     * @return True if the playlist manager is expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Checks whether the Playlist Manager service is loading or expanding a
     * playlist.
     * 
     * @param contextWrapper Representation of the current context.
     * @return True if the playlist manager is loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Checks whether the Playlist Manager service is saving or expanding a
     * playlist.
     * 
     * @param contextWrapper Representation of the current context.
     * @return True if the playlist manager is saving or expanding a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Reads the state of the Playlist Manager service from the shared
     * preferences.
     * 
     * @param contextWrapper Representation of the current context.
     * @return The current status of the Playlist Manager service.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        
        // UNKNOWN is returned when nothing has been stored yet. A stored value is the last one
        // written, even by an instance that has since been destroyed.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                "com.prilezo.gujarati.Audio59865.PlaylistManager",
                MODE_PRIVATE
        );
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant, for example after a constant is renamed.
                status = PlaylistStatus.valueOf(
                        preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
                );
            }
        }
        
        return status;
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        
        // Cancel the task (unless the save is running)
        if (status != PlaylistStatus.SAVING) {
            // SAVE and savePlaylist set SAVING first, so a store writing a file is left alone and
            // not cut off mid-write. Any other running or pending store is marked cancelled.
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        
        // The expander is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        Intent broadcast;
        Playlist playlist;
        
        if (null != intent) {
            
            String action = intent.getAction();
            
            /*
             * LOAD a playlist
             */
            if ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.LOAD".equals(action)) {
                
                // Set the status to loading
                setStatus(PlaylistStatus.LOADING);
                
                // Get the filename of the playlist to load and the maximum allowed
                // age of the playlist
                String filename = intent.getStringExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.FILENAME"
                );
                // The default limit is 86400000 ms, which is 24 hours. A caller can send zero or
                // less to disable the age check.
                long maxAge = intent.getLongExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000       // 24 = hours in a day * 60 = minutes per hour * 60 = seconds per minute * 1000 = milliseconds per second
                );
                
                // Verify the filename
                if (filename != null && !"".equals(filename)) {
                    
                    // Load the playlist
                    playlist = loadPlaylist(filename, maxAge);
                    
                    // Checked before the result, so a playlist that finished loading after a
                    // cancel is discarded and not made current. An expander left cancelled by an
                    // earlier EXPAND on this instance also marks this load as cancelled.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        
                        // Load was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        
                    } else if (playlist != null) {
                        
                        // Broadcast an intent to let everyone else know
                        if (playlist != null) {
                            broadcast = new Intent();
                            broadcast.setAction(
                                    "com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_LOADED"
                            );
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Store the playlist in the current playlist
                            setCurrentPlaylist(playlist);
                            
                            // Add the filename to the broadcast
                            broadcast.putExtra(
                                    "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                    filename
                            );
                            
                            // The current playlist is already replaced, so receivers of
                            // PLAYLIST_LOADED can fetch it through getCurrentPlaylist.
                            sendBroadcast(broadcast);
                        }
                        
                    } else {
                        
                        broadcast = new Intent();
                        broadcast
                                .setAction("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING. It is
                        // ERROR_LOADING also when the store failed without throwing, and
                        // FRESH if getPlaylist itself returned null.
                        broadcast.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.STATUS", 
                                status.name()
                        );
                        broadcast.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", 
                                filename
                        );
                        sendBroadcast(broadcast);
                        
                    }
                } else {
                    
                    // Blank filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // filename may be null here, and then the broadcast carries no FILENAME extra.
                    broadcastError(filename, null);
                    
                }
                
                
            /*
             * EXPAND a playlist
             */
            } else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.EXPAND".equals(action)) {
                
                // Set the status to expanding
                setStatus(PlaylistStatus.EXPANDING);
                
                // Get the minimum information
                Playlist originalPlaylist = getCurrentPlaylist();
                // EXPAND needs a playlist left by an earlier LOAD or EXPAND in this process.
                if (originalPlaylist != null) {
                    
                    String playlistId = originalPlaylist.getId();
                    
                    // Read in the files, titles, descriptions and track types from the arguments
                    int filesResId = intent.getIntExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 
                            0
                    );
                    int titlesResId = intent.getIntExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 
                            0
                    );
                    int descriptionsResId = intent
                            .getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                            0        
                    );
                    
                    // Read in the filename of the file, and whether to save.  Gets
                    // saved seperately.
                    String savedFilenameExt = intent.getStringExtra(           
                            "com.prilezo.gujarati.PlaylistManager.extra.FILENAME"
                    );
                    // "".equals(null) is false, so a missing FILENAME extra still allows a save
                    // when the flag is set. savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(savedFilenameExt)) && 
                            intent.getBooleanExtra(
                                    "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                                    false
                            );
                    
                    // Check if we have already been cancelled
                    if (cancelled) {
                        
                        // A CANCEL that arrived before this intent was handled stops the expansion
                        // before any resources are read.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.getId());
                        playlist = null;
                        return;
                        
                    } else if (originalPlaylist != null) {
                        
                        // Get the resources
                        Resources resources = getResources();
                        if (resources != null) {
                            
                            // Expand the playlist
                            expander = new PlaylistExpander(
                                    originalPlaylist.getId(), 
                                    originalPlaylist.getTitle()
                            );
                            if (expander != null) {
                                
                                // Each resource ID defaults to 0 when its extra is missing. 0
                                // names no resource, so getStringArray throws
                                // Resources.NotFoundException, which is not caught in this method.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // Load mode, playlist mode, repeat mode and owner class name carry
                                // over from the original playlist.
                                playlist = expander
                                        .setLoadMode(originalPlaylist.getLoadMode())
                                        .setPlaylistMode(originalPlaylist.getPlaylistMode())
                                        .setRepeatMode(originalPlaylist.getRepeatMode())
                                        .setOwnerClassName(originalPlaylist.getOwnerClassName())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                                
                            } else {
                                playlist = null;
                            }
                            
                        } else {
                            playlist = null;
                        }
                        
                    } else {
                        
                        playlist = null;
                        
                    }
                    
                    // expander is the one created above, or one left from an earlier EXPAND when
                    // this pass created none.
                    if (expander == null || !expander.isCancelled()) {
                        
                        if (playlist != null) {
                            
                            // Success
                            setStatus(PlaylistStatus.EXPANDED);
                            
                            // Broadcast an intent to let everyone else know
                            if (playlist != null) {
                                broadcast = new Intent();
                                broadcast.setAction(
                                        "com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                                );
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                
                                // Store the playlist in the current playlist
                                setCurrentPlaylist(playlist);
                                
                                // Add the playlistsId to the broadcast
                                broadcast.putExtra(
                                        "com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID",
                                        playlist.getId()
                                );
                                
                                // The current playlist is already replaced, so receivers see the
                                // expanded playlist through getCurrentPlaylist.
                                sendBroadcast(broadcast);
                            }
                            
                            // Save if required
                            if (saveAfterExpanding) {
                                // Runs after PLAYLIST_EXPANDED is sent and moves the status on to
                                // SAVING, then SAVED or ERROR_SAVING. The save sends its own
                                // broadcast.
                                savePlaylist(playlist, savedFilenameExt);
                            }
                            
                        } else {
                            
                            // The playlist is null
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                            
                        }
                        
                    } else {
                        
                        // Expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        
                    }

                    
                } else {
                    
                    // There is no current playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // There is no playlist ID to report, so the broadcast carries only the status.
                    broadcastError(null, null);
                    
                }
                
            /*
             * SAVE a playlist
             */
            } else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.SAVE".equals(action)) {
                
                // Set the status to saving
                setStatus(PlaylistStatus.SAVING);
                
                // Get the filename of the playlist
                String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                
                // Save the playlist
                savePlaylist(getCurrentPlaylist(), filename);
                
            /*
             * CANCEL an action
             */
            } else if ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.CANCEL".equals(action)) {
                
                // Currently do nothing
                
            }
            
        }
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        if (intent != null) {
            
            String action = intent.getAction();
            
            // CANCEL is handled here on the main thread because onHandleIntent takes intents in
            // order and would only reach it after the current task ends. Its branch there does
            // nothing.
            if ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.CANCEL".equals(action)) {
                
                // Set the cancelled flag to true in case the intent gets processed after the cancel method is
                // called
                cancelled = true;
                
                // Cancel the current store task and the expander
                if (playlistStore != null) {
                     playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start ID stops the service even with intents still queued,
                // so those are not run.
                stopSelf();
                
            }
            
        }
        
        // Every intent, CANCEL included, still goes to IntentService so it is queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
