/*
 * Loads, expands and saves playlists on the IntentService worker thread, one request at a time,
 * chosen by the intent action, with a broadcast for each outcome. The status is mirrored from a
 * volatile field into private SharedPreferences, where the static query methods read it through
 * any context. Load and expand publish their result as the static current playlist, which expand
 * and save take as input, so a load or setCurrentPlaylist must come first. Cancel intents bypass
 * the worker queue in onStartCommand and flag the active store or expander right away.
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
import java.util.Date;

/* Manager for processing all operations related to playlist:
 * - load
 * - save
 * - expand
 * Operations need be performed asynchronously in background thread.
 */
public class Audio59863_PlaylistManager extends IntentService {

    /**
     * Store of the latest load or save, replaced on each call and read from the main thread by
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Expander of the latest expand; it remains set afterwards, so a later load also looks at its
     * cancelled state.
     */
    private volatile PlaylistExpander expander;

    /**
     * Last status from updateStatus; broadcasts that carry a status copy this field, so it is set
     * before sending.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised only by a cancel intent and never reset, so all later loads and expands on this
     * service instance report as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Playlist shared across the process: written after a successful load or expand, read by
     * expand and save.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist pPlaylist) {
        currentPlaylist = pPlaylist;
    }

    /**
     * Keeps the field and the "STATUS" preference in step; commit() is synchronous, so readStatus
     * sees the new value straight after.
     */
    private void updateStatus(PlaylistStatus pStatus) {
        status = pStatus;
        SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.Audio59863.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS",
                        pStatus.name()); editor.commit();
            }
        }
    }

    /**
     * Uses the persisted status, so it reflects the service state from any component holding a
     * context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper pContext) {
        PlaylistStatus readStatus = readStatus(pContext);
        return ((readStatus == PlaylistStatus.LOADING)
                || (readStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper pContext) {
        return (readStatus(pContext) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper pContext) {
        PlaylistStatus readStatus = readStatus(pContext);
        return ((readStatus == PlaylistStatus.SAVING)
                || (readStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Returns UNKNOWN when no status is stored; stored strings come from PlaylistStatus.name(),
     * which valueOf maps back to the constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper pContext) {
        SharedPreferences prefs = pContext.getSharedPreferences("com.prilezo.gujarati.Audio59863.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((prefs != null)
                && (prefs.contains("STATUS"))) {
            return PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns null when the file is missing, unreadable, too old, cancelled or failed; all but a
     * cancel leave their reason in status.
     */
    private Playlist loadPlaylist(String pFilename, long pOldnessBoundaryMilliseconds) {
        Playlist loadedPlaylist = null;
        long currentTime, storeTime; playlistFile = new PlaylistStore();
        try {
            if (playlistFile != null) {
                // Taking the time before the load measures the age from the start of the request.
                currentTime = (new Date()).getTime();
                playlistFile.load(Audio59863_PlaylistManager.this, pFilename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // load is complete; check the age of the stored playlist
                    storeTime = playlistFile.savedTimeMillis;
                    // Zero or a negative boundary disables the age check.
                    if (pOldnessBoundaryMilliseconds > 0L) {
                        // With a one-day boundary of 86,400,000 ms, a file saved 100,000,000 ms
                        // ago is STALE; so is one whose saved time lies ahead of now, giving a
                        // negative difference.
                        if ((currentTime - storeTime < 0L) || (currentTime - storeTime > pOldnessBoundaryMilliseconds)) {
                            updateStatus(PlaylistStatus.STALE);
                            return loadedPlaylist;
                        }
                    }
                    // Reached only by a complete load within the age limit, which sets FRESH.
                    loadedPlaylist = playlistFile.getPlaylist(Audio59863_PlaylistManager.this);
                    updateStatus(PlaylistStatus.FRESH);
                } else if (!playlistFile.isCancelled()) {
                    // Only a failure sets ERROR_LOADING here; a cancelled store leaves LOADING for
                    // onHandleIntent to report as CANCELLED_LOADING.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            // Kept apart from other read errors so receivers can tell a missing file by the
            // NOT_FOUND status.
            updateStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist pLoadedPlaylist, String pFilename) {
        // A null playlist or a null or empty name goes to the error path at the end.
        if ((pLoadedPlaylist != null) && (pFilename != null) && (!"".equals(pFilename))) {
            updateStatus(PlaylistStatus.SAVING);
            // Replacing the store points onDestroy and a cancel at this save; onDestroy skips
            // flagging it while the status is SAVING.
            playlistFile = new PlaylistStore(pLoadedPlaylist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(Audio59863_PlaylistManager.this, pFilename);
                    updateStatus(PlaylistStatus.SAVED);
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction("com.prilezo.gujarati.Audio59863.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    playlistLoadedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", pFilename);
                    sendBroadcast(playlistLoadedIntent);
                    // The early return leaves the status and broadcast below to the failure cases.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on rejected inputs or an IOException from save.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(pFilename, null);
    }

    /**
     * The ERROR broadcast carries the current status name; the file name and playlist id are
     * included only when not null.
     */
    private void broadcastError(String pFileName, String pPlaylistId) {
        Intent errorIntent = new Intent(); errorIntent.setAction("com.prilezo.gujarati.Audio59863.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
        if (pFileName != null) {
            errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", pFileName);
        }
        if (pPlaylistId != null) {
            errorIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
        }
        sendBroadcast(errorIntent);
    }

    public Audio59863_PlaylistManager() {
        // IntentService gives its worker thread this name.
        super("Audio59863_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is left unflagged while the status is SAVING; the expander is handled
        // regardless.
        if (status != PlaylistStatus.SAVING) {
            // cancel a pending playlist file operation unless it is saving
            if ((playlistFile != null) &&
                    ((playlistFile.isPending()) || (playlistFile.isRunning()))) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        // cancel playlist expander
        if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
// Each branch sets a final status and sends at least one broadcast; CANCEL and unknown actions are
// ignored here.
Playlist loadedPlaylist;
        String lFilename;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.prilezo.gujarati.Audio59863.PlaylistManager.action.LOAD".equals(action)) {
                // playlist load operation
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                // Missing max-age extra means 86,400,000 ms, one day.
                long oldnessBoundary = intent.getLongExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                loadedPlaylist = null;
                if ((filename != null) && (!"".equals(filename))) {
                    loadedPlaylist = loadPlaylist(filename, oldnessBoundary);
                    // A cancel from any source overrides the load result: the playlist is dropped
                    // and CANCELLED_LOADING is broadcast with the file name.
                    if (cancelled || ((playlistFile != null) && (playlistFile.isCancelled()))
                            || ((expander != null) && (expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.prilezo.gujarati.Audio59863.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast so receivers find the new playlist through
                            // getCurrentPlaylist.
                            currentPlaylist = loadedPlaylist;
                            playlistLoadedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction("com.prilezo.gujarati.Audio59863.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn why nothing was loaded from the status loadPlaylist
                        // left, such as NOT_FOUND, STALE or ERROR_LOADING.
                        playlistNotLoadedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoadedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoadedIntent);
                    }
                } else {
                    // A null or empty name is reported as ERROR_LOADING and no file is read.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.prilezo.gujarati.Audio59863.PlaylistManager.action.EXPAND".equals(action)) {
                // playlist expand operation
                updateStatus(PlaylistStatus.EXPANDING);
                // With no current playlist the request ends in ERROR_EXPANDING without a playlist
                // id.
                loadedPlaylist = Audio59863_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // Saved so error reports still carry the id of the playlist being expanded.
                    final String partialPlaylistId = loadedPlaylist.getId();
                    Playlist expandedPlaylist = null;
                    // Resource ids of four string arrays; absent extras read as 0.
                    int filesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    lFilename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                    // Since "".equals(null) is false, a null name passes; savePlaylist then
                    // reports ERROR_SAVING for it.
                    final boolean saveAfterExpanding = ((!"".equals(lFilename))
                                && (intent.getBooleanExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false)));
                    // Checks the flag once before building; a cancel arriving later is caught
                    // through expander.isCancelled below.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        // Returning here skips the result checks below, which would otherwise
                        // report this request a second time, as ERROR_EXPANDING or again as
                        // cancelled.
                        return;
                    } else if (loadedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Held in the field so a cancel or onDestroy on the main thread can
                            // reach it during build.
                            expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getTitle());
                            if (expander != null) {
                                String[] filesList = resources.getStringArray(filesResId),
                                        titlesList = resources.getStringArray(titlesResId),
                                        descriptionsList = resources.getStringArray(descrResId),
                                        trackTypesList = resources.getStringArray(trackTypesResId);
                                // Carries over the load, playlist and repeat modes and the owner
                                // class name from the current playlist and adds tracks from the
                                // four resource arrays.
                                expandedPlaylist = expander.setLoadMode(loadedPlaylist.getLoadMode())
                                        .setPlaylistMode(loadedPlaylist.getPlaylistMode())
                                        .setRepeatMode(loadedPlaylist.getRepeatMode())
                                        .setOwnerClassName(loadedPlaylist.getOwnerClassName())
                                        .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                                        .build();
                            }
                        }
                    }
                    // Checked before the result, so a cancel during build is reported as
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylistId);
                    } else if (expandedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.prilezo.gujarati.Audio59863.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // as a load does.
                            currentPlaylist = expandedPlaylist;
                            playlistLoadedIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistLoadedIntent);
                        }
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast is sent, then sends PLAYLIST_SAVED
                            // or an ERROR with ERROR_SAVING.
                            savePlaylist(expandedPlaylist, lFilename);
                        }
                    } else {
                        // Reached when resources or the expander are null or build returned null.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, partialPlaylistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.prilezo.gujarati.Audio59863.PlaylistManager.action.SAVE".equals(action)) {
                // playlist save operation
                updateStatus(PlaylistStatus.SAVING);
                // If no playlist is current, savePlaylist reports ERROR_SAVING.
                Playlist savedPlaylist = getCurrentPlaylist();
                lFilename = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME");
                savePlaylist(savedPlaylist, lFilename);
            } else if ("com.prilezo.gujarati.Audio59863.PlaylistManager.action.CANCEL".equals(action)) {
                // playlist cancel operation
                // is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel requests take effect at once instead of waiting
        // in the queue of onHandleIntent
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread, possibly while the worker is inside onHandleIntent, which
            // is why the fields touched here are volatile.
            if ("com.prilezo.gujarati.Audio59863.PlaylistManager.action.CANCEL".equals(action)) {
                // playlist cancel operation
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels the store and expander again only if
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
