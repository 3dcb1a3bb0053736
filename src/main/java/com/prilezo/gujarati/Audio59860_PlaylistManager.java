/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist and checks its age, EXPAND rebuilds the current playlist with tracks from four
 * string-array resources and may then save it, and SAVE writes the current playlist to a file.
 * Each outcome is reported by a broadcast whose action names the result. Each stage goes through
 * setStatus into both the status field and shared preferences, so the static is...() checks can
 * read it from any context. A CANCEL intent is acted on in onStartCommand on the main thread,
 * which flags the instance and cancels the store or expander held in the shared volatile fields.
 * The loaded or expanded playlist is kept in a static field that later EXPAND and SAVE intents
 * start from, so a LOAD or setCurrentPlaylist call must come first.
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

public class Audio59860_PlaylistManager extends IntentService {

    // Last loaded or expanded playlist, shared by all instances
    private static Playlist currentPlaylist = null;
    /**
     * Store of the latest load or save, kept in a volatile field so onStartCommand and onDestroy
     * on the main thread can cancel the job the worker thread is running.
     */
    private volatile PlaylistStore   store           = null;
    /**
     * Expander of the latest EXPAND, held for the same cross-thread cancelling; it keeps its
     * cancelled state, so a later LOAD in this instance also ends as CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander       = null;
    /**
     * Set only by a CANCEL intent and never cleared, so later LOADs with a filename and EXPANDs
     * with a current playlist in this instance all end as cancelled.
     */
    private volatile boolean cancelled               = false;
    /**
     * Last stage passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
     * its name into the STATUS extra.
     */
    private volatile PlaylistStatus status           = PlaylistStatus.UNKNOWN;


    public Audio59860_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio59860_PlaylistManager");
    }


    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Returns null unless the file loads and is young enough. The status then says why: STALE,
     * NOT_FOUND or ERROR_LOADING. It stays LOADING when the store reports cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxagemillisecs) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the load, so the time spent reading does not count
                // toward the age.
                long timeReference = System.currentTimeMillis();
                store.load(this, filename);
                if (! (store.isCancelled() || store.isFailed())) {
                    long age = timeReference - store.savedTimeMillis;
                    // Example: with the default limit of 86400000 ms and a file saved 90000000 ms
                    // before, age exceeds the limit and the result is STALE with null; a limit of
                    // 0 or less skips the check, and a saved time later than now gives a negative
                    // age, which counts as stale.
                    if ((maxagemillisecs > 0) &&
                        ((age < 0) || (age > maxagemillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!store.isCancelled()) {
                    // A cancelled load sets nothing here; onHandleIntent then turns it into
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get its own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }


    /**
     * Lets other classes in the package set the playlist that EXPAND and SAVE start from.
     */
    static void setCurrentPlaylist(Playlist data) {
        currentPlaylist = data;
    }


    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the filename; a null
     * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an ERROR
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean result = true;

        if ((playlist == null) ||
            (filename == null) ||
            "".equals(filename)) {
            result = false;
        } else {
            // SAVING is set before the store exists, so onDestroy sees it and leaves the save
            // running.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent saved =
                    new Intent();
                    saved.setAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                        filename
                    );
                    sendBroadcast(saved);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        // The status is set before broadcastError, which reads it into the STATUS extra.
        if (! result) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Commits the stage name under STATUS in this class's private preferences; commit writes
     * before returning, so the static checks read the new stage right after.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                                      "com.prilezo.gujarati.Audio59860.PlaylistManager",
                                      Context.MODE_PRIVATE
                                  );
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * Callers set the status first; the filename and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlist) {
        Intent error = new Intent();
        error.setAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlist != null) {
            error.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", playlist);
        }
        sendBroadcast(error);
    }


    /**
     * Reads the stored stage, so it answers from any context without holding the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }


    /**
     * Gives UNKNOWN when nothing is stored; a stored name is turned back with valueOf, which
     * throws IllegalArgumentException for any string that is not a PlaylistStatus constant.
     */
    static private PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                                      "com.prilezo.gujarati.Audio59860.PlaylistManager",
                                      Context.MODE_PRIVATE
                                  );
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(
                             prefs.getString(
                                 "STATUS",
                                 PlaylistStatus.UNKNOWN.name()
                             )
                         );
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
        // A save in progress is left to finish
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        // Unlike the store, a pending or running expander is cancelled whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    /**
     * Each branch records a starting stage first so the static checks see work in progress; since
     * IntentService queues intents, one job finishes before the next begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = null;
        // Default age limit of 86400000 ms, one day.
        long maxage = 86400000L;
        Playlist playlist = null;

        if (intent != null) {
            String action = intent.getAction();

            if ("com.prilezo.gujarati.Audio59860.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                maxage = intent.getLongExtra(
                             "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                             86400000L
                         );
                // A missing or empty filename fails at once with ERROR_LOADING, and no store is
                // made.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist =
                    loadPlaylist(filename, maxage);
                    // Counts as cancelled if the CANCEL flag is set, the store was cancelled
                    // mid-load, or an expander from an earlier EXPAND in this instance was
                    // cancelled.
                    if (cancelled ||
                        ((store != null) && store.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent response =
                                new Intent();
                                response.setAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes the static current one before the
                                // broadcast, so receivers can fetch it with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                response.putExtra(
                                    "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                    filename
                                );
                                sendBroadcast(response);
                            }
                        } else {
                            // The STATUS extra carries the stage loadPlaylist set, such as STALE
                            // or NOT_FOUND.
                            Intent response =
                            new Intent();
                            response.setAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            response.addCategory(Intent.CATEGORY_DEFAULT);
                            response.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
                            response.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                filename
                            );
                            sendBroadcast(response);
                        }
                    }
                }
            } else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // With no current playlist, allOkay stays false and the branch ends in
                // ERROR_EXPANDING with no extras.
                playlist = currentPlaylist;
                boolean allOkay = false;
                if (playlist != null) {
                    allOkay = true;
                    // filename holds the playlist id here, for the PLAYLIST_ID extra of later
                    // error broadcasts.
                    filename = playlist.getId();

                    // Each resource id defaults to 0, which getStringArray cannot resolve and
                    // answers with Resources.NotFoundException, so all four extras must be
                    // supplied.
                    int files_id  =
                    intent.getIntExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID",
                        0
                    );
                    int titles_id =
                    intent.getIntExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID",
                        0
                    );
                    int descs_id  =
                    intent.getIntExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0
                    );
                    int types_id  =
                    intent.getIntExtra(
                        "com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0
                    );
                    // Same FILENAME key as LOAD, here naming where to save.
                    String save_filename =
                    intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                    // Example: with no FILENAME extra, save_filename is null and !"".equals(null)
                    // is true, so do_save follows SAVE_AFTER_EXPANDING alone, and savePlaylist
                    // then rejects the null name with ERROR_SAVING; only an empty string turns
                    // saving off here.
                    boolean do_save      = ((! "".equals(save_filename)) &&
                                            intent.getBooleanExtra(
                                                "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                false
                                            ));

                    // A CANCEL that arrived before building returns at once, skipping the checks
                    // below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander =
                            new PlaylistExpander(
                                playlist.getId(),
                                playlist.getTitle()
                            );
                            if (expander != null) {
                                String[] files  =
                                resources.getStringArray(files_id);
                                String[] titles =
                                resources.getStringArray(titles_id);
                                String[] descs  =
                                resources.getStringArray(descs_id);
                                String[] types  =
                                resources.getStringArray(types_id);
                                // The new playlist keeps the current one's id, title, modes and owner
                                // class name, and takes its tracks from the four
                                // arrays.
                                playlist =
                                expander.setLoadMode(playlist.getLoadMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwnerClassName(playlist.getOwnerClassName())
                                        .addTracks(
                                            files,
                                            titles,
                                            descs,
                                            types
                                        )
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

                    // A cancel that reached the expander during the build wins over its result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, filename);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expanded =
                            new Intent();
                            expanded.setAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before
                            // PLAYLIST_EXPANDED is sent.
                            currentPlaylist = playlist;
                            expanded.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId()
                            );
                            sendBroadcast(expanded);
                        }
                        // The save runs after the broadcast and moves the status from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (do_save) {
                            savePlaylist(playlist, save_filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, filename);
                    }
                }

                // allOkay is false only when there was no current playlist.
                if (! allOkay) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.action.SAVE".equals(action)) {
                // Writes the static playlist; with none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                playlist = currentPlaylist;
                filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.prilezo.gujarati.Audio59860.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }


    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL can reach a
     * job onHandleIntent is running; the intent still goes to super and later reaches the empty
     * CANCEL branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.prilezo.gujarati.Audio59860.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service runs onDestroy, which also cancels any pending or running
                // expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
