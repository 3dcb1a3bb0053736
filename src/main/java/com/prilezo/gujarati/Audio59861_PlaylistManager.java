/*
 * Carries out playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a
 * saved playlist and checks its age, EXPAND rebuilds the current playlist with tracks from four
 * string-array resources and may then save it, and SAVE writes the current playlist to a file.
 * Every outcome is sent as a broadcast whose action names the result. setStatus writes each stage
 * both to the status field and to shared preferences, where the static is...() checks read it from
 * any context. A CANCEL intent is handled in onStartCommand on the main thread, which flags the
 * instance and cancels the store or expander held in the shared volatile fields. The loaded or
 * expanded playlist sits in a static field that later EXPAND and SAVE intents start from, so a
 * LOAD or setCurrentPlaylist call has to come first.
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

public class Audio59861_PlaylistManager extends IntentService {

    // Last loaded or expanded playlist, shared by all instances
    private static Playlist currentPlaylist = null;
    /**
     * Store of the most recent load or save; volatile so the main thread, in onStartCommand and
     * onDestroy, can cancel what the worker thread is doing.
     */
    private volatile PlaylistStore   store           = null;
    /**
     * Expander of the most recent EXPAND, kept for the same cancelling; its cancelled state
     * persists, so a later LOAD in this instance also ends as CANCELLED_LOADING.
     */
    private volatile PlaylistExpander expander       = null;
    /**
     * Only a CANCEL intent sets it and nothing clears it, so later LOADs with a filename and
     * EXPANDs with a current playlist in this instance end as cancelled.
     */
    private volatile boolean cancelled               = false;
    /**
     * Latest stage given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast put
     * its name in the STATUS extra.
     */
    private volatile PlaylistStatus status           = PlaylistStatus.UNKNOWN;


    public Audio59861_PlaylistManager() {
        // IntentService names its worker thread with this string.
        super("Audio59861_PlaylistManager");
    }


    /**
     * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Gives null unless the file loads and is not too old. The status then records the reason:
     * STALE, NOT_FOUND or ERROR_LOADING. If the store reports cancelled, it remains
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxagemillisecs) {
        Playlist result = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the load, so reading time is not added to the age.
                long timeReference = System.currentTimeMillis();
                store.load(this, filename);
                if (! (store.isCancelled() || store.isFailed())) {
                    long age = timeReference - store.savedTimeMillis;
                    // Example: under the default limit of 86400000 ms, a file saved 90000000 ms
                    // earlier is over the limit, giving STALE and null; a limit of 0 or less turns
                    // the check off, and a saved time in the future makes age negative, which is
                    // treated as stale.
                    if ((maxagemillisecs > 0) &&
                        ((age < 0) || (age > maxagemillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!store.isCancelled()) {
                    // For a cancelled load nothing is set here; onHandleIntent later records
                    // CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fnf) {
                // This catch precedes the IOException one because FileNotFoundException is its
                // subclass, which gives NOT_FOUND a status of its own.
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
     * Lets other classes in the package supply the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist data) {
        currentPlaylist = data;
    }


    /**
     * Writes through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the filename; a null
     * playlist, a null or empty filename, or an IOException leads to ERROR_SAVING and an ERROR
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean result = true;

        if ((playlist == null) ||
            (filename == null) ||
            "".equals(filename)) {
            result = false;
        } else {
            // SAVING is recorded before the store is made, so onDestroy sees it and lets the save
            // run on.
            setStatus(PlaylistStatus.SAVING);

            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent saved =
                    new Intent();
                    saved.setAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_SAVED");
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

        // The status must be set before broadcastError, which copies it into the STATUS extra.
        if (! result) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Commits the stage name under STATUS in this class's private preferences; commit finishes the
     * write before returning, so the static checks see the new stage immediately after.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                                      "com.prilezo.gujarati.Audio59861.PlaylistManager",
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
     * Callers set the status beforehand; the filename and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlist) {
        Intent error = new Intent();
        error.setAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.ERROR");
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
     * Works from the stored stage, so any context can ask without a reference to the service.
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
     * UNKNOWN when nothing is stored; otherwise valueOf maps the stored name back, throwing
     * IllegalArgumentException for a string that is not a PlaylistStatus constant.
     */
    static private PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                                      "com.prilezo.gujarati.Audio59861.PlaylistManager",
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
        // The expander, unlike the store, is cancelled whenever it is pending or running,
        // regardless of status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    /**
     * Every branch records a starting stage first so the static checks see work under way;
     * IntentService queues intents, so one job ends before the next begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = null;
        // Default age limit of 86400000 ms, which is one day.
        long maxage = 86400000L;
        Playlist playlist = null;

        if (intent != null) {
            String action = intent.getAction();

            if ("com.prilezo.gujarati.Audio59861.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                maxage = intent.getLongExtra(
                             "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                             86400000L
                         );
                // A missing or empty filename fails immediately with ERROR_LOADING, before any
                // store is made.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist =
                    loadPlaylist(filename, maxage);
                    // Treated as cancelled if the CANCEL flag is set, the store was cancelled
                    // during the load, or an expander left from an earlier EXPAND in this instance
                    // was cancelled.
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
                                response.setAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                response.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored as the static current playlist before broadcasting, so
                                // receivers can get it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                response.putExtra(
                                    "com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                    filename
                                );
                                sendBroadcast(response);
                            }
                        } else {
                            // The STATUS extra holds whatever stage loadPlaylist set, such as
                            // STALE or NOT_FOUND.
                            Intent response =
                            new Intent();
                            response.setAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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
            } else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // If there is no current playlist, allOkay stays false and the branch finishes
                // with ERROR_EXPANDING and no extras.
                playlist = currentPlaylist;
                boolean allOkay = false;
                if (playlist != null) {
                    allOkay = true;
                    // filename is reused for the playlist id, which later error broadcasts send as
                    // PLAYLIST_ID.
                    filename = playlist.getId();

                    // A missing extra leaves the id at 0, which getStringArray cannot resolve and
                    // answers with Resources.NotFoundException, so all four extras are needed.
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
                    // The FILENAME key is shared with LOAD; here it names the save target.
                    String save_filename =
                    intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                    // Example: without a FILENAME extra, save_filename is null and
                    // !"".equals(null) is true, so do_save depends only on SAVE_AFTER_EXPANDING,
                    // and savePlaylist then refuses the null name with ERROR_SAVING; only an empty
                    // string disables saving here.
                    boolean do_save      = ((! "".equals(save_filename)) &&
                                            intent.getBooleanExtra(
                                                "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                false
                                            ));

                    // A CANCEL that came before the build returns straight away, bypassing the
                    // checks below.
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
                                // The result keeps the current playlist's id, title, modes and owner
                                // class name, and gets its tracks from the four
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

                    // A cancel that hit the expander while building takes precedence over its
                    // result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, filename);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expanded =
                            new Intent();
                            expanded.setAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist takes the static slot before PLAYLIST_EXPANDED
                            // goes out.
                            currentPlaylist = playlist;
                            expanded.putExtra(
                                "com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId()
                            );
                            sendBroadcast(expanded);
                        }
                        // Saving happens after the broadcast and advances the status from EXPANDED
                        // to SAVING, then SAVED or ERROR_SAVING.
                        if (do_save) {
                            savePlaylist(playlist, save_filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, filename);
                    }
                }

                // allOkay is false only when no current playlist existed.
                if (! allOkay) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.action.SAVE".equals(action)) {
                // Saves the static playlist; if there is none, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                playlist = currentPlaylist;
                filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }


    /**
     * Called on the main thread for each incoming intent before it is queued, so a CANCEL can
     * reach a job already running in onHandleIntent; the intent is still handed to super and later
     * hits the empty CANCEL branch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.prilezo.gujarati.Audio59861.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which additionally cancels a pending or
                // running expander.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
