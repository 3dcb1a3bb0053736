package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling a set of playlist management tasks:
 * <ul> <li><strong>Load</strong>: Load a playlist file, optionally only if it is fresh enough</li>
 * <li><strong>Expand</strong>: Add metadata from resource arrays to the current playlist</li>
 * <li><strong>Save</strong>: Save the current playlist to a file</li>
 * <li><strong>Cancel</strong>: Cancel the operation in progress</li> </ul>
 */
public class Audio59856_PlaylistManager extends IntentService {
    // The operating status of this intent service
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // currentPlaylist saves a playlist specified in a LOAD or EXPAND request.
    // It's also implicitly specified in a SAVE request, although it also requires
    // that the calling activity pass its filename in an intent extra so it can
    // specifically indicate *where* the playlist should be saved.
    private static Playlist currentPlaylist;
    
    /**
     * The playlist lives in a static field, so every instance of this service shares it and it
     * outlives a single service run while the process lives. LOAD and EXPAND replace it only when
     * they succeed.
     */
    static Playlist getCurrentPlaylist()
    { return currentPlaylist; }
    
    /**
     * Lets an activity install a playlist directly. SAVE and EXPAND both act on whatever is stored
     * here.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) 
    { currentPlaylist = newPlaylist; }
    
    // storage loads and saves playlist files
    private volatile PlaylistStore storage;
    
    // expander expands raw playlists by adding metadata like titles, descriptions,
    // and track types.
    private volatile PlaylistExpander expander;
   
    // cancelRequested causes all long-duration PlaylistManager tasks to terminate and
    // be removed as soon as convenient.
    private volatile boolean cancelRequested;
    
    /**
     * The name given to super labels the single worker thread on which onHandleIntent runs queued
     * requests one at a time.
     */
    public Audio59856_PlaylistManager() { super("Audio59856_PlaylistManager"); }

    /**
     * Loads a {@link Playlist} from a text file in human-readable format.
     * 
     * @param   filename    the relative file system path of the playlist file to load
     * @param   freshnessWindowMillis   the number of millis that the target file must have
     *                      been modified within to be considered <em>fresh</em>; if the
     *                      parameter is not positive, then the freshness test won't be performed;
     *                      if the file is stale, then the method returns <tt><b>null</b></tt>.
     * @return  the loaded playlist, or <tt><b>null</b></tt> if it couldn't be loaded
     */
    private Playlist loadPlaylist(final String filename, final long freshnessWindowMillis)
    {
        Playlist theLoadedPlaylist = null;
        storage = new PlaylistStore();
        
        if (storage != null)
        {
            try
            {
                // The clock is read before loading, so the time the load itself takes does not
                // count toward the file's age.
                final long currentTimeMillis = System.currentTimeMillis();
                storage.load(this, filename);
                // If the store reports cancellation without throwing, no status is set
                // here. The status stays as the caller left it, which is LOADING when called from
                // onHandleIntent.
                if (!storage.isCancelled() && !storage.isFailed())
                {
                    // Example with the default window of 86400000 ms: a file modified 2 hours ago
                    // gives 7200000, which is inside the window and fresh. One modified 30 hours
                    // ago gives 108000000 and is stale.
                    long fileDateTimeMillisAgo = currentTimeMillis - storage.savedTimeMillis;
                    // A negative age means a modification time later than now. It fails the range
                    // test and counts as stale, unless a window of zero or less switches the test
                    // off.
                    if (freshnessWindowMillis <= 0
                    || fileDateTimeMillisAgo >= 0 && fileDateTimeMillisAgo <= freshnessWindowMillis)
                    {
                        // The playlist is taken from the store only after the age test passes, so
                        // a stale file yields null with status STALE.
                        theLoadedPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    { setStatus(PlaylistStatus.STALE); }
                }
                else if (!storage.isCancelled())
                { setStatus(PlaylistStatus.ERROR_LOADING); }
            }
            catch (FileNotFoundException e)
            { setStatus(PlaylistStatus.NOT_FOUND); }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return theLoadedPlaylist;
    }
    
    /**
     * Saves the specified playlist in a human-readable text file.
     * 
     * @param   thePlaylist the {@link Playlist} to be saved out to a file
     * @param   filename    the relative file system path of the playlist file to save
     */
    private void savePlaylist(final Playlist thePlaylist, final String filename)
    {
        // Don't expect to save out a playlist file without knowing which playlist is to be
        // written!
        // Likewise, the filename parameter needs to identify the target file
        
        if (thePlaylist != null && filename != null && !"".equals(filename))
        {
            // SAVING is set before the store is replaced, so onDestroy leaves a save in progress
            // running.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStore(thePlaylist);
            try
            {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                
                // Broadcast the fact that a new playlist has been saved
                Intent playlistSavedIntent = new Intent();
                // Receivers must match this class-specific action, while the extra keys use a
                // prefix shared with the other playlist manager.
                playlistSavedIntent.setAction("com.prilezo.gujarati.Audio59856.PlaylistManager.broadcast.PLAYLIST_SAVED");
                playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                String playlistFilename = filename;
                playlistSavedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", playlistFilename);
                sendBroadcast(playlistSavedIntent);
                
                return;  // saved successfully
            }
            catch (IOException e)
            { e.printStackTrace(); }
        }
        
        // Reached both when the playlist or filename is missing and when the store throws. The
        // error broadcast carries the filename only when it is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Set the status field from the brand-new status supplied and persist it
     * in the shared preferences
     * @param newStatus the new playlist status
     */
    private void setStatus(final PlaylistStatus newStatus)
    {
        // The volatile field serves this instance. The preferences copy serves the static status
        // queries, which have no reference to the running service.
        status = newStatus;
        
        // Each manager class uses its own preferences file, so their statuses never overwrite each
        // other.
        final SharedPreferences statusPrefs =
                getSharedPreferences("com.prilezo.gujarati.Audio59856.PlaylistManager", MODE_PRIVATE);
        if (statusPrefs != null)
        {
            SharedPreferences.Editor statusPrefsEditor = statusPrefs.edit();
            if (statusPrefsEditor != null)
            {
                statusPrefsEditor.putString("STATUS",
                        newStatus.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows, and a receiver calling readStatus sees it.
                statusPrefsEditor.commit();
            }
        }
    }
    
    /**
     * Broadcasts a playlist management error
     * @param filename      the playlist file involved, or <tt><b>null</b></tt>
     * @param playlistID    the ID of the playlist involved, or <tt><b>null</b></tt>
     */
    private void broadcastError(final String filename, final String playlistID)
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.prilezo.gujarati.Audio59856.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field, so callers must call setStatus before broadcastError
        // for the broadcast to report the right cause.
        errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistID != null)
        {
            errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID",
                    playlistID);
        }
        sendBroadcast(errorIntent);
    }
    
    // ==============================================================
    // Static utility methods for evaluating the PlaylistManager's status from
    // the UI thread
    // --------------------------------------------------------------
    static boolean isExpanding(final ContextWrapper context)
    {
        // These helpers read the persisted status, so they work from the UI thread without
        // touching the service. A status from the last request stays in place until the next
        // setStatus, even after the service has stopped.
        final PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }
            
    static boolean isLoadingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper context)
    {
        final PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING
                || playlistStatus == PlaylistStatus.EXPANDING);
    }

    private static PlaylistStatus readStatus(final ContextWrapper context)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences statusPrefs =
                context.getSharedPreferences("com.prilezo.gujarati.Audio59856.PlaylistManager", MODE_PRIVATE);
        if (statusPrefs != null
        && statusPrefs.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus
            // constant, so renaming a constant breaks reading a value stored under the old name.
            playlistStatus = PlaylistStatus.valueOf(
                    statusPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        
        return playlistStatus;
    }

    // ==============================================================
    // Service lifecycle methods
    // --------------------------------------------------------------

    @Override public void onCreate()
    { super.onCreate(); }

    @Override public void onDestroy()
    {
        // While a save is in progress the store is left running so the file is not abandoned part
        // way. A load in progress is cancelled.
        if (status != PlaylistStatus.SAVING &&
            storage != null &&
            (storage.isPending() || storage.isRunning()))
        { storage.state = TaskState.CANCELLED; }
        // An expansion still pending or running is cancelled whatever the status.
        if (expander != null && ( expander.isPending() || expander.isRunning()))
        { expander.cancel(); }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     * 
     * @param intent    a playlist action request
     */
    @Override protected void onHandleIntent(final Intent intent)
    {
        // A null intent carries no action and is ignored without changing the status.
        if (intent == null) { return; }  // nothing to do
        final String action = intent.getAction();
        if ("com.prilezo.gujarati.Audio59856.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            final String playlistFilename = intent.getStringExtra(
                    "com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
            // With no MAX_AGE_MILLISECS extra the window defaults to 86400000 ms, one day. Passing
            // zero or a negative value skips the freshness test.
            final long freshnessWindowMillis =
                intent.getLongExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
            // didn't identify the playlist file, so quit here
            // NOTE: We don't actually know which playlist had been requested, so we
            // can't broadcast any meaningful identification along with the error message
            if (playlistFilename == null || "".equals(playlistFilename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }
            
            // loadPlaylist replaces the storage field, so the cancel check below sees the store
            // used for this load.
            Playlist theLoadedPlaylist = loadPlaylist(playlistFilename, freshnessWindowMillis);
            
            // A cancel that arrives during the load discards the result even if loading succeeded,
            // and currentPlaylist is left unchanged.
            if (cancelRequested == false
             && (storage == null || storage.isCancelled() == false)
             && (expander == null || expander.isCancelled() == false))
            {
                if (theLoadedPlaylist != null)
                {
                    if (theLoadedPlaylist != null)  // the playlist is valid
                    {
                        Intent playlistLoadedIntent = new Intent();
                        playlistLoadedIntent.setAction("com.prilezo.gujarati.Audio59856.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Save the newly loaded playlist away and broadcast it to anyone
                        // who needs to install it, e.g., the primary activity
                        currentPlaylist = theLoadedPlaylist;
                        // currentPlaylist is assigned before the broadcast, so a receiver calling
                        // getCurrentPlaylist gets the playlist just loaded.
                        playlistLoadedIntent.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                playlistFilename);
                        sendBroadcast(playlistLoadedIntent);
                    }
                }
                else  // playlist load failed
                {
                    // The load failed, so broadcast the error message
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction("com.prilezo.gujarati.Audio59856.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                    // or ERROR_LOADING, also if the store failed without throwing.
                    playlistNotLoadedIntent.putExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
                    playlistNotLoadedIntent.putExtra(
                            "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", playlistFilename);
                    sendBroadcast(playlistNotLoadedIntent);
                }
            }
            else  // cancel the playlist load
            {
                // A cancelled load is reported through the generic error broadcast, not through
                // PLAYLIST_NOT_LOADED.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }
        }
        else if ("com.prilezo.gujarati.Audio59856.PlaylistManager.action.EXPAND".equals(action))
        {
            // EXPAND works on currentPlaylist, so a LOAD or setCurrentPlaylist must come first.
            // Without one it ends with ERROR_EXPANDING and no playlist ID.
            setStatus(PlaylistStatus.EXPANDING);
            
            // If this PlaylistManager doesn't have a current playlist, then there's nothing
            // to do
            Playlist playlist = currentPlaylist;
            if (playlist != null)
            {
                String playlistID = playlist.getId();
                // Each resource ID must name a string-array resource. A missing extra gives 0,
                // which getStringArray does not accept.
                final int filesResID =
                        intent.getIntExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResID =
                        intent.getIntExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResID =
                        intent.getIntExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResID =
                        intent.getIntExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String targetPlaylistFilename =
                        intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                // An empty filename turns off saving after expansion whatever the
                // SAVE_AFTER_EXPANDING extra says.
                final boolean isSaveAfterExpand =
                        (!"".equals(targetPlaylistFilename)
                                ? intent.getBooleanExtra(
                                    "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false)
                                : false);
                Playlist expandedPlaylist = null;
                // A cancel already requested stops the request before any resource arrays are
                // read.
                if (cancelRequested)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                }
                else if (playlist != null)
                {
                    final Resources appResources = getResources();
                    if (appResources != null)
                    {
                        expander =
                                new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (expander != null)
                        {
                            final String[] fileURLs =
                                appResources.getStringArray(filesResID);
                            final String[] titles =
                                appResources.getStringArray(titlesResID);
                            final String[] descriptions =
                                appResources.getStringArray(descriptionsResID);
                            final String[] trackTypes =
                                appResources.getStringArray(trackTypesResID);
                            // The load mode, playlist mode, repeat mode and owner class name
                            // carry over from the current playlist; the tracks come from the
                            // four arrays.
                            expandedPlaylist =
                                expander.setLoadMode(playlist.getLoadMode())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setOwnerClassName(playlist.getOwnerClassName())
                                    .addTracks(fileURLs, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                
                // The expansion was cancelled while in progress
                if (expander != null && expander.isCancelled())
                {
                    // Checked after build, so a cancel during expansion wins over a finished
                    // result and currentPlaylist is left unchanged.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                }
                else if (expandedPlaylist != null)  // save it and/or notify the calling activity
                {
                    // EXPANDED is set and broadcast before any save. A later save failure is
                    // reported on its own with ERROR_SAVING, while the expanded playlist stays
                    // current.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist != null)
                    {
                        Intent playlistExpandedIntent = new Intent();
                        playlistExpandedIntent.setAction("com.prilezo.gujarati.Audio59856.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Save a reference to the expanded playlist, and
                        // broadcast the identity of that playlist back to
                        // anyone who cares
                        currentPlaylist = expandedPlaylist;
                        playlistExpandedIntent.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID",
                                expandedPlaylist.getId());
                        sendBroadcast(playlistExpandedIntent);
                    }
                    
                    // Save the expanded playlist out to the requested file if
                    // requested
                    if (isSaveAfterExpand)
                    { savePlaylist(expandedPlaylist, targetPlaylistFilename); }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            }
            else  // forget about the expansion because there's nothing to expand
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else  // process a request to save the current playlist
        if ("com.prilezo.gujarati.Audio59856.PlaylistManager.action.SAVE".equals(action))
        {
            // SAVE writes currentPlaylist, which may be null. In that case savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            // Save the specified playlist away to the specified file
            final String playlistFilename =
                    intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
            savePlaylist(currentPlaylist, playlistFilename);
        }
        else
        if ("com.prilezo.gujarati.Audio59856.PlaylistManager.action.CANCEL".equals(action))
        {
            // Cancellation is handled in onStartCommand
            
        }
    }
    
    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is handled here, before queuing, because onHandleIntent runs requests one at a
        // time. A queued CANCEL would only be seen after the running request finished.
        if (intent != null && "com.prilezo.gujarati.Audio59856.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelRequested = true;
            if (storage != null)
            { storage.state = TaskState.CANCELLED; }
            if (expander != null)
            { expander.cancel(); }
            // stopSelf without a start ID stops the service even if other requests are still
            // queued.
            stopSelf();
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
