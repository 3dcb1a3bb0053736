/*
 * Shows one audio playlist as a list with playback controls and keeps it in step with a bound
 * AudioService and AudioCacheService. onCreate either builds the playlist straight from resource
 * arrays or asks Audio59868_PlaylistManager to load or expand it; the manager hands the list back
 * through a static slot plus a broadcast handled by the playlist receiver. onStart binds both
 * services and registers four receivers, and onStop saves the list, unbinds the services and
 * unregisters the receivers, so audioService and audioCacheService can be null whenever the screen
 * is not started. Shuffle and repeat modes live in shared preferences, and the list scroll
 * position lives in the activity's own preferences.
 */
package com.prilezo.gujarati;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio59868 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /**
     * Replaced in every onStart with the player type read from PodcastPreferences.
     */
    private PlayerType streamType = PlayerType.STREAM;

    /**
     * These flags decide which context menu items onCreateContextMenu adds and which groups
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    /**
     * Decides whether onCreate asks the manager to load a saved list or builds it directly, and
     * whether onStop saves it and onRestart notifies LifecycleHelper; kept across recreation in
     * the saved state.
     */
    private boolean playlistExpandable;

    /**
     * Together these flags stop onStart from binding again while a bind is pending or done. This
     * class only clears serviceBound, and onStop unbinds only when it is true.
     */
    boolean serviceBound = false;
    private boolean serviceConnecting = false;
    /**
     * The connection objects receive the bound services; playTrack also binds with
     * serviceConnection when the service is not bound yet.
     */
    private ServiceConnection serviceConnection = new PlayerServiceConnection59868(this);
    AudioService audioService;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection59868(this);
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    /**
     * Views are looked up lazily and cached; onStop drops the title and seek bar references so
     * they are looked up again after a restart.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;

    /**
     * Track-info dialog state, written to the saved state and read back in onCreate so an open
     * dialog or a pending lookup survives recreation.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    /**
     * Set when refresh progress was asked for before the refresh menu item existed;
     * onCreateOptionsMenu shows it then.
     */
    private boolean progressPending;

    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Keeps the refresh menu item; without it onCreateOptionsMenu removes the item.
     */
    private boolean needRefreshAction;
    /**
     * The running track-info lookup, cancelled in onDestroy.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * The running cache status pass; startCacheStatusTask cancels it before starting a new one,
     * and onStop cancels it.
     */
    private CacheStatusTask59868 trackInfoTask;

    /**
     * The list the screen shows. The playlist receiver replaces it after a load or expansion, so
     * code that hands it to the service must read the field at that moment.
     */
    Playlist playlist;
    PendingTask playlistLoader;
    private Parcelable listState;
    /**
     * Added to list row positions to turn them into playlist indexes, both in the context menu and
     * in onListItemClick.
     */
    private int listOffset;
    private MenuItem refreshMenuItem;

    private Audio59868$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio59868$AudioServiceReceiver audioServiceReceiver;
    private Audio59868$SetRingtoneReceiver setRingtoneReceiver;
    private Audio59868$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * -1 means the theme index has not been resolved yet; onCreate reads it then.
     */
    int themeId = -1;

    /**
     * One Toast reused by showToast, so a new message replaces the one showing.
     */
    private Toast toast = null;

    /**
     * Drives the blinking of the current time while playback is paused.
     */
    PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkTask59868(this));

    private boolean retainingInstance;

    /**
     * The last text given to setTrackTitle. The receivers compare it with no_track, and it is
     * saved with the instance state.
     */
    String statusText;
    private int displayRotation = -1;

    boolean suspended = false;

    /**
     * True only after a fresh onCreate; refreshListAdapter uses it once to start the first track
     * when the service is idle on another list.
     */
    boolean pendingSync;

    /**
     * Builds a label for one item: the title, then in brackets whichever of album, artist and year
     * are non-empty, joined by commas. A space and the URI are added when the item asks for its
     * URI to be shared. For title "Song", no album, artist "Band" and year "1999" the label holds
     * "Song (Band, 1999)". With no title, the URI alone is used. Either way the text is passed
     * through the listening_to string, so a null item gives that string around an empty value.
     */
    private String getNowPlayingLabel(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlayingText = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingText += " (";
                    if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasArtist) {
                            nowPlayingText += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                if (item.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
            else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    nowPlayingText = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Runs its checks in this order: external storage is mounted, a playlist exists, the index is
     * valid, the track is not a live stream, and a phone ringtone is only requested on a device
     * with telephony. The first check that fails shows a long toast. When all pass,
     * SetRingtoneService gets the item, the playlist folder and the type. The type must be one of
     * the three RingtoneManager types, because getRingtoneTypeName throws for anything else.
     */
    private void setRingtoneForItem(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                                           getRingtoneTypeName(ringtoneType)), 
                           Toast.LENGTH_LONG).show();
        }
        else {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, 
                               Toast.LENGTH_LONG).show();
            }
            else {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                   Toast.LENGTH_LONG).show();
                }
                else if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, 
                                   getString(R.string.unable_to_set_live_stream, 
                                             getRingtoneTypeName(ringtoneType)), 
                                   Toast.LENGTH_LONG).show();                    
                }
                // a ringtone can only be set on a device with a phone
                else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
                else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                   Toast.LENGTH_LONG).show();                    
                }
            }
        }
    }

    /**
     * Binds the current playlist to the list. The first call creates a PlaylistAdapter, and later
     * calls give the new playlist to the existing adapter. It then scrolls to the row index and
     * top offset that saveListPosition stored, and it restarts the cache status pass. A null list
     * view skips everything.
     */
    void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = 
                    new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59868);
                setListAdapter(adapter);            
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, once both a playlist and the service are present, track 0 is
            // played if the service was asked to start or is idle on a different list. The flag is
            // cleared after this first check, so later refreshes in the same instance never start
            // playback this way.
            if (pendingSync && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStartRequested() ||
                    (audioService.isIdle() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                pendingSync = false;
            }
            // The rows' cache states follow the playlist just bound.
            startCacheStatusTask();
        }
    }

    /**
     * Only SHUFFLE shows the on image; SEQUENTIAL and any other mode show the off image. A layout
     * without the indicator is left alone.
     */
    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist, shuffling when
     * shuffle is turned on. It then updates the indicator, stores the mode name under
     * PLAYLIST_MODE for getPlaylistMode to read, and shows the confirmation when it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode shuffleMode, String confirmation) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = 
            audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(shuffleMode);
            // shuffle the service's playlist too, unless it already shares
            // the items of the playlist shuffled above
            if (shuffleMode == PlaylistMode.SHUFFLE && 
                (playlist != null ? !currentPlaylist.isSameOrder(playlist) : true)) {
                currentPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        // The same preferences file serves getRepeatMode, getPlaylistMode and setRepeatMode, so
        // the chosen mode survives a restart. commit writes it synchronously.
        SharedPreferences prefs = 
            getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", 
                                 shuffleMode.name());
                editor.commit();
            }
        }
        if (confirmation != null && confirmation.length() > 0) {
            showToast(confirmation);
        }
    }

    /**
     * Each repeat mode has its own image, and an unknown mode shows the off image.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = 
            (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Tells the service directly, then the local playlist, then stores the name under REPEAT_MODE.
     * Shuffle works differently: it changes the service's playlist object instead.
     */
    private void setRepeatMode(RepeatMode repeatMode, String confirmation) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = 
            getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", 
                                 repeatMode.name());
                editor.commit();
            }
        }
        if (confirmation != null && confirmation.length() > 0) {
            showToast(confirmation);
        }
    }

    /**
     * Null or empty messages show nothing. Reusing one Toast means rapid taps on the indicators
     * change the visible text instead of queueing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows and the play button hides only when isPlaying is true and the service
     * holds this screen's playlist. Every other case shows play and hides pause, so a service
     * playing another list leaves this screen in its stopped look.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isCurrentPlaylist = 
            isPlaying ? isPlayingCurrentPlaylist() : false;

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A track counts as cached only when the cache service is bound and the file at the path it
     * maps the URI to exists. An unbound service or a null or empty URI gives false.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 &&
            new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Starts a new cache status pass over the playlist; a running one is cancelled first.
     */
    void startCacheStatusTask() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        // The task gets its activity through a field rather than a constructor, so the field is
        // set before execute.
        trackInfoTask = new CacheStatusTask59868();
        trackInfoTask.activity = this;
        trackInfoTask.execute();
    }

    /**
     * Selects the position in the playlist, gives the whole playlist to the service and starts the
     * service with the position as TRACK_INDEX. The item is read through the list adapter, so an
     * adapter must already be set. With no item or no bound service, only the selection changes.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setContinuePlaying(false);
            
            // in case service was just created (not bound yet), start it
            // to play the position specified by the track index property
            Intent playerIntent =
                new Intent(audioService.getPlayAction(), null,
                           this, audioService.getClass());
            playerIntent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", position);
            startService(playerIntent);
            
            // Dropping the cached title view makes the next updateSeekBar reload the title from
            // the service, because it only sets the title while this field is null.
            trackTitleView = null;

            if (!serviceBound) {
                // wait for the service binding to complete
                serviceConnecting = true;
                bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    // hands the given playlist to the audio service, keeping the service's
    // current track selected when the lists hold the same tracks
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a bound service or a new list. If the service's list is a different
        // object from the playlist field (which callers have already set to the new list), the new
        // list must hold the same tracks, or the method returns without handing it over. The old
        // current index is kept when the item at that index is still the service's current item;
        // otherwise the item is searched by identity, then by URI. Example: the service plays X,
        // found at 5 in the new list, so the new current index becomes 5.
        if (audioService != null && newPlaylist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                Playlist.resetCache();
                if (!currentList.isSameInstance(playlist)) {
                    // make sure the new list contains the
                    // tracks from the old list
                    if (!currentList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int itemIndex = currentList.getCurrentIndex();
                    // -1 means the service's list had no current index, so the index must be found
                    // from the playing item.
                    if (itemIndex == -1 ||
                        !AudioItem.isSameTrack(currentList.getItem(itemIndex), audioService.getCurrentItem())) {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            itemIndex = newPlaylist.indexOf(activeItem);
                            // in case file location has changed,
                            // try to get index from uri
                            if (itemIndex == -1) {
                                itemIndex = newPlaylist.indexOfUri(activeItem.getUri());
                            }
                        }
                        else {
                            itemIndex = -1;
                        }
                    }
                    // see if index still exists in new list
                    if (newPlaylist.isValidIndex(itemIndex)) {
                        newPlaylist.setCurrentIndex(itemIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached when the service had no list at all, or when the current index has been
            // carried over.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    }

    private void setTotalTimeText(String val) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(val);
        }
    }

    /**
     * Turns a RingtoneManager type into its display name. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three types.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
        default:
            // not valid
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    void setCurrentTimeText(String val) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(val);
        }
    }

    /**
     * Stores the text in statusText before touching the view. The value is kept for saving and for
     * the receivers' no_track checks even when the layout has no title view.
     */
    final void setTrackTitle(String val) {
        statusText = val;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(val);
        }
    }

    /**
     * Starts rebuilding the playlist from resources. An expander list with the current modes,
     * built without track resources, goes into the manager's static slot. The manager is then sent
     * the resource ids of files, titles, descriptions and types, plus the file name to save to.
     * The result comes back as PLAYLIST_EXPANDED, and the receiver takes the list from the same
     * slot. Refresh progress shows until that broadcast or an ERROR_EXPANDING one arrives.
     */
    final void expandPlaylist() {
        Intent intent = 
            new Intent("com.prilezo.gujarati.Audio59868.PlaylistManager.action.EXPAND", null,
                       this.getApplicationContext(), 
                       Audio59868_PlaylistManager.class);

        Playlist expanderList = 
            new PlaylistExpander(this).setPath("Audio59868/playlist_456958_492409_59868")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(this.getClass().getName()).build();

        if (expanderList != null) {
            Audio59868_PlaylistManager.setCurrentPlaylist(expanderList);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 
                            R.array.Audio59868_track_files);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 
                            R.array.Audio59868_track_titles);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                            R.array.Audio59868_track_descriptions);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                            R.array.Audio59868_track_types);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", 
                            "Audio59868_playlist.json");
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                            true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // When no expander list could be built, the current playlist stays and the list is
            // simply rebound.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The stored name is used whenever preferences are available. It defaults to OFF, so the
     * playlist and service fallbacks are only reached if getSharedPreferences returns null. A
     * stored name that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = 
            getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String repeatModeName = 
                prefs.getString("REPEAT_MODE", 
                                RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(repeatModeName);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and the same valueOf
     * rule for unknown names.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffleMode = null;
        SharedPreferences prefs = 
            getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String playlistModeName = 
                prefs.getString("PLAYLIST_MODE", 
                                PlaylistMode.SEQUENTIAL.name());
            shuffleMode = PlaylistMode.valueOf(playlistModeName);
        }
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                shuffleMode = audioService.getPlaylistMode();
            }
            else {
                shuffleMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Records the first visible row index and that row's top offset in pixels, which
     * refreshListAdapter reads back. With no child rows the offset is 0. The playlist's state name
     * and current index are stored next to them.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View lastRow = getListView().getChildAt(0);
        int listTop = lastRow == null ? 0 : lastRow.getTop();
            
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound, a playlist is loaded and the service holds the same
     * list. The receivers and the control buttons use it to decide whether service events and
     * commands concern this screen.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
            playlist != null &&
            playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having telephony; only an explicit PHONE_TYPE_NONE
     * answers false.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = 
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || 
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Uses the service's now-playing text unless it is empty or equals no_track, and adds the URI
     * when the current item allows sharing it. Without a current service track, it uses the label
     * of the playlist's current item. If the text is still empty, the app name inside listening_to
     * is used.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && 
                !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = getNowPlayingLabel(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            // just set custom text
            nowPlaying = 
                getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Before the options menu exists there is no refresh item, so the request is kept in
     * progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true; // start progress when refresh menu item available
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false; // stop or don't show
    }

    /**
     * Looks the seek bar up on every call, because onStop clears the field. The bar is disabled
     * unless the service plays this screen's playlist. Otherwise it takes the track's duration and
     * position, and a -1 from the service shows as 0:00. A progress update is posted one second
     * later only while playing, and the play and pause buttons follow the service's playing state.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            AudioService audio = audioService;
            if (audio == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
            }
            else {
                seekBar.setEnabled(true);
                if (audio.hasCurrentTrack()) {
                    seekBar.setMax(audio.getDuration());
                    // The title is only filled in after the view reference was dropped, which
                    // playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audio.getNowPlayingText());
                    }
                    int currentPos = audio.getPosition();
                    if (currentPos != -1) {
                        seekBar.setProgress(currentPos);
                        setCurrentTimeText(TimeFormatter.format(currentPos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audio.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } 
                    else {
                        setTotalTimeText("0:00");
                    }                
                    // progress updates only while playing
                    if (audio.isPlaying()) {
                        // The runnable goes onto the seek bar's queue, 1000 ms ahead; a paused or
                        // stopped track schedules nothing.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                // Each call sets a new listener, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener59868(this));
                updatePlayPauseButtons(audio.isPlaying());
            }
        }
    }

    /**
     * Posted by updateSeekBar to refresh progress while a track plays.
     */
    Runnable progressRunnable = new ProgressUpdateTask59868(this);
    /**
     * Used by onPrepareDialog to post track-info failure reports.
     */
    private final Handler handler = new Handler();

    /**
     * The manager reads the playlist from its static slot, so the slot is filled before the
     * service is started.
     */
    final void savePlaylist() {
        Intent intent = 
            new Intent("com.prilezo.gujarati.Audio59868.PlaylistManager.action.SAVE", null, this, 
                       Audio59868_PlaylistManager.class);
        intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59868_playlist.json");
        Audio59868_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops only once the time view has been found, and makes the view visible again so the time
     * is not left hidden when blinking ends.
     */
    void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Unlike updateSeekBar, this keeps an already found seek bar and only resets progress and
     * time.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // The playlist is pushed to the service before starting it. The intent carries the
                // playlist's current index, or 0 without a playlist, so playback starts at the
                // list's selection.
                AudioService audio = audioService;
                if (audio != null) {
                    // set playlist on audio service in case the playlist has been
                    // expanded and the audio service still has the old playlist
                    audio.setPlaylist(playlist);

                    // in case the audio service still needs a playlist
                    audio.notifyPlaylistChanged();

                    Intent intent =
                        new Intent(audio.getPlayAction(), null, this, 
                                   audio.getClass());
                    intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX",
                                    playlist != null ?
                                    playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio59868");
                }
            }
            else if (id == R.id.pause) {
                AudioService audio = audioService;
                if (audio != null) {
                    startService(new Intent(audio.getPauseAction(), null, this, 
                                            audio.getClass()));
                }
            }
            else if (id == R.id.stop) {
                AudioService audio = audioService;
                if (audio != null) {
                    startService(new Intent(audio.getStopAction(), null, this, 
                                            audio.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this screen's list, it is told to step back. Otherwise
                // only the local selection moves and the adapter redraws it, without starting
                // playback.
                if (isPlayingCurrentPlaylist()) {
                    AudioService audio = audioService;
                    startService(new Intent(audio.getPrevAction(), null, this, 
                                            audio.getClass()));
                }
                else if (playlist != null) {
                    // cycle through playlist
                    playlist.moveToPrevious();

                    // will show new selection if service is not playing
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Same rule as the previous button: the service advances only when it plays this
                // list; otherwise the local selection advances as a manual step.
                if (isPlayingCurrentPlaylist()) {
                    AudioService audio = audioService;
                    startService(new Intent(audio.getNextAction(), null, this, 
                                            audio.getClass()));
                }
                else if (playlist != null) {
                    // cycle through playlist
                    playlist.advance(AdvanceReason.MANUAL);

                    // will show new selection if service is not playing
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // only on / off (sequential / shuffle)
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    // set shuffle mode
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                                    getString(R.string.audio_shuffle_is_on));
                }
                else {
                    // set linear mode
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                                    getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // cycle through modes
                RepeatMode repeatMode = getRepeatMode();
                // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
                // OFF, with a toast confirming the new mode.
                switch (repeatMode) {
                case OFF: 
                    setRepeatMode(RepeatMode.ONE_TRACK, 
                                  getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                                  getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                                  getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }                
            }
        }
    }

    /**
     * Menu items carry the row position as their item id (see onCreateContextMenu), so adding
     * listOffset gives the playlist index. The group id picks the action: 1 to 3 set ringtone,
     * notification or alarm sounds, 4 shares, 6 opens track info, and 11 to 19 are the cache and
     * playback items. An item id of -1 or an unknown group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int mark = item.getItemId();
        if (mark != -1) {
            int index = listOffset + mark;
            result = true;

            switch (item.getGroupId()) {
            case 1:
                if (ringtoneEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Builds a plain-text send intent from the item's label. A missing playlist or
                // item shows an error toast, and no activity is started.
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String nowPlaying = getNowPlayingLabel(audioItem);
                            if (nowPlaying.length() == 0) {
                                // just set custom text
                                nowPlaying = 
                                    getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The item is kept for dialog 3, whose onPrepareDialog starts the lookup.
                        trackInfoItem = audioItem;
                        showDialog(3); // load track info
                    }
                }
                break;
            case 11: // play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only downloadable, non-live items are fetched. With the cache service bound,
                    // the download starts directly. Otherwise a DOWNLOAD intent starts the service
                    // with the URI and AUTOPLAY set, the same extra names that
                    // AudioCacheServiceReceiver reads from the DOWNLOADED broadcast.
                    if (audioItem != null && audioItem.isDownloadable() && 
                        !audioItem.getTrackType().isLiveStream()) {
                        String itemUri = audioItem.getUri();
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(itemUri, false, true);
                        }
                        else {
                            Intent intent = 
                                new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null,
                                           this.getApplicationContext(),
                                           AudioCacheService.class);
                            intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", itemUri);
                            intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio59868");
                    }
                }
                break;
            case 12: // download only
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Same path as the play item, except that AUTOPLAY is false and the direct
                    // call's last argument is false.
                    if (audioItem != null && audioItem.isDownloadable() && 
                        !audioItem.getTrackType().isLiveStream()) {
                        String itemUri = audioItem.getUri();
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(itemUri, false, false);
                        }
                        else {
                            Intent intent = 
                                new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null,
                                           this.getApplicationContext(),
                                           AudioCacheService.class);
                            intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", itemUri);
                            intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13: // stop download
                // Cancelling needs the bound cache service; while it is unbound, nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        String itemUri = audioItem.getUri();
                        audioCacheService.cancelDownload(itemUri);
                    }
                }
                break;
            case 14:
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio59868");
                break;
            case 15: //play
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio59868");
                break;
            case 16: //pause
                // Pause and stop act only on the row that is the current track of the list the
                // service plays; rows of any other list are ignored.
                if (audioService != null &&
                    playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(index)) {
                        AudioService audio = audioService;
                        audio.notifyPlaylistChanged();
                        audio.setContinuePlaying(false);
                        // pause audio service
                        Intent player =
                            new Intent(audio.getPauseAction(), null,
                                       this, audio.getClass());
                        startService(player);
                    }
                }
                break;
            case 17: //stop
                if (audioService != null &&
                    playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(index)) {
                        AudioService audio = audioService;
                        audio.notifyPlaylistChanged();
                        audio.setContinuePlaying(false);
                        // stop audio service
                        Intent player =
                            new Intent(audio.getStopAction(), null,
                                       this, audio.getClass());
                        startService(player);
                    }
                }
                break;
            case 18: // reset
                // For the playing track, playback jumps to 0 and the stored progress for the item
                // key is set to 0. For any other row only the stored progress is reset, which
                // needs the cache service. The rows are redrawn only when something changed.
                boolean update = false;
                if (audioService != null &&
                    playlist != null) {
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
                        playlist.isCurrentIndex(index)) {
                        AudioService audio = audioService;
                        audio.notifyPlaylistChanged();
                        audio.setContinuePlaying(false);
                        audio.seekTo(0); // restart current track
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemKey(index), 0);
                        }
                        update = true;
                    }
                    else { // note: still OK to reposition if not current playlist
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getItemKey(index), 0);
                            update = true;
                        }
                        // else can't do anything; cache service not bound
                    }
                }
                if (update) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: // delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        // Deletion goes to the bound cache service, or through a DELETE intent
                        // carrying the URI when it is unbound.
                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(audioItem.getUri());
                        }
                        else {
                            Intent intent = 
                                new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null,
                                           this.getApplicationContext(),
                                           AudioCacheService.class);
                            intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons, restores the saved state and then either
        // starts a playlist load or builds the playlist; the bound services arrive later, from
        // onStart.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle =
                    (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int rgbColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(rgbColor);
                    }
                    catch (IllegalArgumentException e) {
                        // not a color
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleView =
            findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        View repeatView =
            findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        Analytics.initialize(this);

        // Resolved once per instance and then reused for the action bar and share text.
        if (themeId == -1) {
            themeId = ActivityUtils.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useHomeAsUp = 
                homeAsUpChecker.shouldUseHomeAsUp(this, "list");
            ActivityUtils.setupActionBar(actionBar, false, useHomeAsUp);
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }

        ListView playlistView = getListView();
        registerForContextMenu(playlistView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                                  R.drawable.audio59868_background_image);
        }

        boolean isLoading = false;

        // Reads back the keys onSaveInstanceState wrote. A saved GettingTrackInfo item means a
        // track-info lookup was running.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                isLoading = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The title view shows the text it had before recreation.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

            // only sync with the service on a fresh start
            pendingSync = false;
        }
        else {
            pendingSync = true;
        }

        // While the manager is already loading or expanding this playlist, no new request is sent;
        // its broadcast reaches the receiver registered in onStart.
        boolean hasPlaylistResource = 
            Audio59868_PlaylistManager.isLoadingOrExpanding(this);

        if (!hasPlaylistResource) {

            playlistExpandable = 
                Playlist.isExpandable(this, R.array.Audio59868_track_types,
                                      R.array.Audio59868_track_files);
            // An expandable playlist is loaded from the saved JSON file. The answer comes back as
            // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver start an
            // expansion.
            if (playlistExpandable) {
                // this is an expandable playlist: try to load saved
                // playlist if it exists
                needRefreshAction = true;
                // 86400000 ms is 24 × 60 × 60 × 1000. While track info is showing or being loaded,
                // 0 is passed instead.
                long maxPlaylistAgeMillis = 86400000L; // one day
                if (showingTrackInfo || isLoading) {
                    maxPlaylistAgeMillis = 0L;
                }
                Intent intent = 
                    new Intent("com.prilezo.gujarati.Audio59868.PlaylistManager.action.LOAD", null, 
                               this, Audio59868_PlaylistManager.class);
                intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", 
                                "Audio59868_playlist.json");
                intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                                maxPlaylistAgeMillis);
                startService(intent);
            }
            else {
                // A fixed playlist is built straight from the resource arrays and bound at once,
                // so no manager broadcast is involved.
                playlist = new PlaylistExpander(this).setPath("Audio59868/playlist_456958_492409_59868")
                    .setTrackResources(this,
                               R.array.Audio59868_track_files, 
                               R.array.Audio59868_track_titles,
                               R.array.Audio59868_track_descriptions,
                               R.array.Audio59868_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClassName(getClass().getName())
                    .build();
                refreshListAdapter(playlistView);
            }
        }
        else {
            // After recreation, playlistExpandable and needRefreshAction came from the bundle;
            // only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(this, R.array.Audio59868_track_types,
                                          R.array.Audio59868_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            // show progress until the playlist manager broadcasts
            if (Audio59868_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // will allow the hardware volume control to adjust the volume of the
        // music stream; if this is not done, the volume control will adjust
        // the ringer volume instead
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.init();

        AdsHelper.setup(this);

        // The rotation at creation time is recorded.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows that map to a valid playlist index get a menu. Items use info.position as
        // their id and the group as the action, matching the switch in onContextItemSelected. The
        // ringtone item also needs telephony, and track info needs a non-null item.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) { // to prevent getting context menu on header view
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }            
            if (ringtoneEnabled && this.hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
            // The cache items (groups 11 to 19) are offered for a remote file only.
            if (item != null && item.isDownloadable()) {
                ActivityUtils.addCacheMenuItems(menu, info.position);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory. Dialog 2 shows track details in a view kept in
        // trackInfoView for onPrepareDialog. Dialog 3 is the indeterminate progress shown while
        // the details load. Other ids go to the superclass.
        switch (id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2: // track info
            trackInfoView =
                LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener59868(this))
                .setOnCancelListener(new DialogCancelListener59868(this))
                .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LoadCancelListener59868(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets its intent once, built from what plays when the menu is created.
        // The refresh item is kept only when needRefreshAction is set, and any progress requested
        // before the menu existed is shown now.
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = 
                    (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();  
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActivityUtils.addCommonMenuItems(mi, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the blink timer, cancels a running track-info lookup, and drops the service, the
        // pending item and the background image drawables.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        blinkTimer.stop();

        AudioService audio = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row positions are shifted by listOffset to get the playlist index, and only non-negative
        // indexes are played.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio59868");
        }
                
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            AudioService audio = audioService;
            if (audio != null) {
                startService(new Intent(audio.getStopAction(), null,
                                        this, audio.getClass()));
            }
            result = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first so the rebound list can return to it after the
            // expansion.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio59868");

            // note: also count each refresh event
            Analytics.logEvent("Audio", "Refresh", null);
            result = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;
        // The shuffle items return false, so the item still reaches ActivityUtils.handleMenuItem
        // and the superclass. The repeat items count as handled only with a playlist loaded.
        case R.id.shuffle_mode_on:
            // set shuffle mode
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            result = false;
            break;
        case R.id.shuffle_mode_off:
            // set linear mode
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            result = false;
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                // set specified modes
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        // This item only shows the no_current_track toast and reports the item as handled.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }

            Toast.makeText(this, R.string.no_current_track, 
                           Toast.LENGTH_LONG).show();
            result = true;
            break;
        }

        return result || 
            ActivityUtils.handleMenuItem(this, item) ||
            super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the scroll position every time the screen leaves the foreground, for
        // refreshListAdapter to restore.
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Dialog 2 fills in the stored details. Artist, album, year, shoutcast and description
        // each show their heading, line and text only when the value is non-empty, and a missing
        // title shows track_has_no_title. Dialog 3 starts the lookup for trackInfoItem.
        super.onPrepareDialog(id, dialog);
        if (id == 2) { // track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll view gets a posted runnable, which runs later on the UI
                            // thread, after the description text has been set.
                            scrollView.post(new ScrollToPositionRunnable59868(this, scrollView));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) { // audio item
            // Live streams are queried by URI through InfoFetchTask. Assets are read through an
            // AssetFileDescriptor, and other items go through RemoteInfoTask.
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                // live streams and files are queried differently
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;                    
                    ShoutcastInfoHandler59868 handler = 
                        new ShoutcastInfoHandler59868(this, audioItem);
                    InfoFetchTask task =
                        new InfoFetchTask(handler);
                    trackInfoLoader = task;
                    task.execute(audioItem.getUri());
                }
                else {
                    trackInfoItem = audioItem;
                    TrackInfoCallback59868 callback = 
                        new TrackInfoCallback59868(this, audioItem);
                    if (audioItem.isAsset()) {
                        // local asset file
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoLoader = task;
                        try {
                            String itemUri = audioItem.getUri();
                            if (playlist == null) {
                                throw new IOException("Playlist not loaded");
                            }
                            // Asset paths are relative to the assets root, so the playlist folder,
                            // when set, goes in front: folder "music" and URI "a.mp3" open
                            // "music/a.mp3".
                            String folderName = playlist.getFolder();
                            if (folderName != null && !"".equals(folderName)) {
                                itemUri = folderName + "/" + itemUri; // format is path relative to /assets
                            }
                            AssetFileDescriptor afd = getAssets().openFd(itemUri);
                            task.execute(afd);
                        }
                        catch (IOException e) {
                            // A missing playlist or an unreadable asset clears the loader and the
                            // pending item, then reports the error through the activity's Handler.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable59868(this, audioItem));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUri());
                    }
                }
            }
            else {
                // With no item to query, a failure toast is posted and the error is logged.
                if (handler != null) {
                    handler.post(new TrackInfoFailedToastRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }            
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries matching the stored shuffle and repeat
        // modes are checked; an unknown repeat mode checks OFF.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();        
            if (subMenu != null) {
                PlaylistMode shuffleMode = getPlaylistMode();
                int selectedId = 
                    shuffleMode == PlaylistMode.SEQUENTIAL ? 
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = subMenu.findItem(selectedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int selectedId;
                switch (repeatMode) {
                case OFF:
                default:
                    selectedId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    selectedId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    selectedId = R.id.repeat_mode_all;
                    break;
                }
                item = subMenu.findItem(selectedId);
                if (item != null) {
                    item.setChecked(true);
                }                
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // LifecycleHelper is only told about restarts of screens with an expandable playlist.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is applied once in onResume and then cleared.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is being retained; onPause sets the flag back to false.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
        
    @Override
    public void onSaveInstanceState(android.os.Bundle state) {
        // Writes the keys that onCreate reads back. The track-info scroll offset is taken from the
        // live view only while the dialog is showing; otherwise it is not written.
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }
        
    /**
     * Binds to AudioService and registers the four receivers. Each receiver is created only when
     * null, so a repeated onStart does not register it twice. onStop releases all of them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayerType(this);
        // bind to the audio service if not already bound or binding
        if (!serviceBound && !serviceConnecting) {
            // The audio service and the cache service are bound in the same step, behind the same
            // flags.
            serviceConnecting = true;
            Intent intent =
                new Intent("com.prilezo.gujarati.audio.action.START", null,
                           this, AudioService.class);
            intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null; onStop unregisters it and clears
        // the field, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
            filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
            filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
            filter.addAction("com.prilezo.gujarati.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = 
                new Audio59868$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = 
                new Audio59868$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.prilezo.gujarati.Audio59868.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = 
                new Audio59868$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = 
                new Audio59868$AudioCacheServiceReceiver();
            // This receiver takes the activity through its field instead of a constructor, so the
            // field is set before registration.
            audioCacheServiceReceiver.audio = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Brings the seek bar, time and buttons up to date with whatever the service was doing
        // while the screen was stopped.
        updateSeekBar();

        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding it. It
        // then cancels the cache status pass, unbinds both services when bound and unregisters the
        // four receivers. Finally it drops the cached views, so onStart and updateSeekBar look
        // them up again.
        super.onStop();
        if (playlistExpandable) {
            if (!Audio59868_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        // serviceBound guards both unbind calls, and both binding flags are reset so the next
        // onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            serviceConnecting = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audio = audioService;
    }
}
