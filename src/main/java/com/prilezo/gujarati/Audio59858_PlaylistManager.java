package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
     * Background service that loads saved playlists, expands playlists from
     * resource arrays and saves playlists to files, reporting the results
     * by broadcast.
     */
public class Audio59858_PlaylistManager extends IntentService {
    /**
     * Playlist most recently loaded or expanded.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onStartCommand and
     * onDestroy read it on the main thread to cancel expansion.
     */
    private volatile PlaylistExpander expander;

    /**
     * Replaced by every load and every save, so a cancel always reaches the most recent store
     * operation.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * In-memory copy of the stored status. It starts as UNKNOWN for each new service instance,
     * even if SharedPreferences still holds an older value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL request and not cleared in this class, so it stays set until this
     * service instance is destroyed.
     */
    private volatile boolean cancelled;

    /**
     * Constructor for class.
     */
    public Audio59858_PlaylistManager() {
        // The name is given to the IntentService worker thread, which handles requests one at a
        // time.
        super("Audio59858_PlaylistManager");
    }

    /**
     * Default accessor method for the current playlist.
     *
     * @return Playlist current playlist, or null if none has been loaded or expanded.
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the playlist outlives the service instance and is shared with any class in
        // the package.
        return currentPlaylist;
    }

    /**
     * Loads a previously saved playlist. May return null if the playlist file
     * does not exist, is too old, could not be read, or if loading was cancelled.
     *
     * @param filename Name of file the playlist was previously saved to.
     *
     * @param maxAgeMillis Positive number of milliseconds since playlist store was last saved 
     * to persist on disk, or zero or a negative number to disable age checking of playlist store.
     *
     * @return Playlist Returns the loaded playlist, or null if it was not loaded.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before reading, so the time spent loading is not added to the
                // age.
                long currentTime = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled load returns null without setting a result status.
                // onHandleIntent checks the cancel flags itself.
                if (!playlistStore.isCancelled()) {
                    if (!playlistStore.isFailed()) {
                        long age = currentTime - playlistStore.savedTimeMillis;
                        // Example: with the default limit of 86400000 ms (one day), a store saved
                        // 90000000 ms ago is STALE and one saved 3600000 ms ago is FRESH. A
                        // negative age, meaning a saved time later than now, is also STALE. A
                        // limit of zero or less skips both tests.
                        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis))) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            playlist = playlistStore.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so this catch must stay first to report
                // NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Default mutator method for setting the current playlist.
     *
     * @param playlist Playlist to set.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file and broadcasts the result.
     *
     * @param playlist Playlist to save.
     *
     * @param filename Name of file to save playlist to.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets a CANCEL reach this save, while onDestroy leaves it alone
            // as long as the status is SAVING.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                // Status is stored before the broadcast so receivers that call isSavingOrExpanding already
                // see the finished state.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or a failed write.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the current status of the playlist being loaded, saved, or expanding.
     * The status is saved in SharedPreferences and is also saved in a member variable
     * for easier access while the service is running. The saved status can be read
     * through the static status checks even when the service is not running.
     *
     * @param status PlaylistStatus representing what the playlist manager is doing
     * or has done with the playlist.
     */
    private void setStatus(final PlaylistStatus status) {
        // The field must be updated first because broadcastError reads it, so always call
        // setStatus before broadcastError.
        this.status = status;
        // This preferences name must match the one in getStatus. Mode 0 is MODE_PRIVATE.
        SharedPreferences statusPrefs = getSharedPreferences("com.prilezo.gujarati.Audio59858.PlaylistManager", 0);
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so the static status checks see the new value as
                // soon as this method returns.
                editor.commit();
            }
        }
    }

    /**
     * Sends out a broadcast message containing the status of the playlist manager,
     * and the filename or the ID of the playlist that encountered a problem.
     *
     * @param filename Name of the playlist file, or null to leave it out.
     *
     * @param playlistId Id of the playlist, or null to leave it out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before this call, which gives receivers the reason for the
        // error.
        broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Checks whether the stored status shows the playlist being expanded.
     *
     * @param context Context used to read the stored status.
     *
     * @return boolean True if the stored status is EXPANDING.
     */
    static boolean isExpanding (final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether the stored status shows the playlist being loaded or expanded.
     *
     * @param context Context used to read the stored status.
     *
     * @return boolean True if the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding (final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING makes both isLoadingOrExpanding and isSavingOrExpanding return true.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Checks whether the stored status shows the playlist being saved or expanded.
     *
     * @param context Context used to read the stored status.
     *
     * @return boolean True if the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding (final ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Default accessor method for a stored playlist's status. To check if a playlist
     * is being loaded, expanded or saved, see the methods isExpanding, isLoadingOrExpanding, and isSavingOrExpanding.
     *
     * @param context Context used to read the stored status.
     *
     * @return PlaylistStatus Returns the stored status, or UNKNOWN if no status has been stored.
     */
    private static PlaylistStatus getStatus (final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = context.getSharedPreferences("com.prilezo.gujarati.Audio59858.PlaylistManager", 0);
        // With no stored value the result stays UNKNOWN.
        if ((statusPrefs != null) && statusPrefs.contains("STATUS")) {
            // Stored values are enum constant names, so renaming a PlaylistStatus constant makes
            // an older stored name unreadable.
            status = PlaylistStatus.valueOf(statusPrefs.getString("STATUS",
                                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Called by the system when the service is first created.
     */
    @Override
    public void onCreate () {
        super.onCreate();
    }

    /**
     * Called by the system to notify the service that it is no longer used and is being
     * removed. Cancels work that is still pending or running.
     */
    @Override
    public void onDestroy() {
        // Cancel the playlist store unless the playlist is being saved.
        if ((status != PlaylistStatus.SAVING) && (playlistStore != null) &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        // Cancel playlist expanding if in the process of expanding.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * When this method returns the service stops itself, so you should not call
     * stopSelf().
     *
     * @param intent Android Intent carrying the requested operation and its extras.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.prilezo.gujarati.Audio59858.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                // The default limit is 86400000 ms, which is 24 hours. Send zero or a negative
                // value to load regardless of age.
                long maxAge = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading because a CANCEL handled on the main thread can arrive
                    // while the load is running.
                    if ((cancelled == false) &&
                            ((playlistStore == null) || (playlistStore.isCancelled() == false)) &&
                                ((expander == null) || (expander.isCancelled() == false))) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced only after a load that finished
                                // and was not cancelled. It is set before the broadcast so
                                // receivers can read it.
                                setCurrentPlaylist(playlist);
                                broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Report that no playlist was loaded, along with the reason in the status.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status set by loadPlaylist, such as NOT_FOUND or STALE, tells
                            // receivers why nothing was loaded.
                            broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Reached when the FILENAME extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current playlist, so a LOAD or an earlier EXPAND must
                // have set it first.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    Playlist expandedPlaylist = null;
                    // All four IDs must name string-array resources. 0, the default here, is never
                    // a valid resource ID.
                    int filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                    // Only an empty filename is excluded here. A missing one still requests a
                    // save, which savePlaylist then reports as ERROR_SAVING.
                    boolean saveRequested = (("".equals(filename) == false) &&
                            intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled == true) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in a field so a CANCEL or onDestroy on the main thread can
                            // cancel it while build runs.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Load mode, playlist mode, repeat mode and owner class name carry over from the current
                                // playlist before the four resource arrays are added.
                                expandedPlaylist = expander.setLoadMode(playlist.getLoadMode()).setPlaylistMode(playlist.getPlaylistMode()).
                                        setRepeatMode(playlist.getRepeatMode()).setOwnerClassName(playlist.getOwnerClassName()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Report a cancelled expansion before looking at the result.
                    if ((expander != null) && (expander.isCancelled() == true)) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one, so a later EXPAND or
                            // SAVE works on it.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // If a save is requested, save the playlist to the specified filename.
                        if (saveRequested == true) {
                            // The save runs after the EXPANDED broadcast, so the status then moves
                            // on to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No current playlist exists, so the error carries no playlist ID.
                    broadcastError(null, null);
                }
            } else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.action.SAVE".equals(action)) {
                // Set here so a SAVE with invalid input is still marked SAVING before it is
                // reported as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME"));
            } else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Called by the system every time a client starts the service by calling method startService.
     *
     * @param intent Android Intent carrying the requested operation.
     *
     * @param flags Additional data about this start request.
     *
     * @param startId Unique integer representing this specific request to start.
     *
     * @return int Indicates how the system should handle the service when killed by the system.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancel requests are handled here so they take effect while work is running
        // on the worker thread.
        if ((intent != null) && "com.prilezo.gujarati.Audio59858.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker thread, so these volatile writes are what stop the running work.
            cancelled = true;
            // Cancel the playlist store.
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            // Cancel playlist expanding.
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the IntentService also drops requests still queued behind the current one.
            stopSelf();
        }
        // The super call queues this intent as well, so CANCEL also reaches onHandleIntent, where
        // it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
