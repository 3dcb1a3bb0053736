/*
 * Plays a fixed set of tracks through a bound AudioService and offers cache, ringtone, share and
 * track-info actions on them. onCreate either asks the playlist manager service to load a saved
 * playlist, when the track resources are expandable, or builds one straight from the resources.
 * Results from the manager are installed by the playlist receiver. onStart binds the audio and
 * cache services and registers four receivers that push playback state into the seek bar, buttons
 * and title; onStop saves the playlist and releases all of them. Shuffle and repeat modes live in
 * a SharedPreferences file, so they outlive any one playlist object.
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

public class Audio59873 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means not yet resolved. onCreate fills it from ActivityUtils.getThemeIndex only while it
     * still holds -1.
     */
    int folderId = -1;
    private static boolean showDefaultTitle = true;
    /**
     * Static, so every instance shares it. onCreate asks it whether the action bar shows the
     * home-as-up affordance for the "list" screen.
     */
    private static HomeAsUpChecker namingHelper = new HomeAsUpChecker();
    
    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * setCurrentTime looks this up on first use. stopBlinking does nothing while it is still null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info dialog. It is read from the dialog in
     * onSaveInstanceState and read back in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;

    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume. onResume applies it
     * and then clears it, so it is applied only once.
     */
    private Parcelable savedListState;

    /**
     * A single toast shared by showToast, so a new mode message replaces the text already on
     * screen instead of queueing another toast.
     */
    private Toast toast = null;

    /**
     * Sent as the PLAYER_TYPE extra on the play-button intent and on the bind intent in onStart.
     */
    private static final int PLAYER_PLAY = 0;
    
    /**
     * The last text given to setTrackTitle. It is saved across recreation and compared with the
     * no_track string to decide whether a stop blanks the title.
     */
    String statusText;
    
    /**
     * The type codes are the separate bits 1, 2 and 4 and are passed unchanged to
     * SetRingtoneService. getRingtoneTypeName throws for any other value, including combined bits
     * such as 3.
     */
    private static final int RINGTONE_TYPE_RINGTONE = 1;
    private static final int RINGTONE_TYPE_NOTIFICATION = 2;
    private static final int RINGTONE_TYPE_ALARM = 4;

    /**
     * Switches for the context-menu actions and the share action provider. All start true and
     * nothing in this class changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once and onPrepareDialog fills
     * it, or starts its work, every time it is shown.
     */
    private static final int DIALOG_WAIT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_RETRIEVAL = 3;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
    private static final String STATUS_TEXT_KEY = "StatusText";

    /**
     * Key for the refreshing flag. The flag is a spinner request waiting for the refresh menu item
     * to exist.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY_KEY =
        "StartProgressWhenActionReady";

    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    /**
     * True when the track resources can be expanded by the playlist manager. It chooses the load
     * path in onCreate, gates saving in onStop and gates the helper call in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Preferences file for the two modes. It is separate from the activity's own getPreferences
     * file, which holds the list position and player state.
     */
    private static final String AUDIO_ACTIVITY_PREFS = "com.prilezo.gujarati.AudioActivity";

    /**
     * Package-visible so that code outside this class can update it. onStop unbinds both
     * connections only while it is true.
     */
    boolean serviceBoundFlag = false;
    /**
     * Marks a bind that has already been requested, so onStart and playTrack do not bind twice.
     * onStop clears it together with serviceBoundFlag.
     */
    private boolean serviceStarted = false;

    private ServiceConnection audioConnection = new AudioServiceConnection59873(this);
    /**
     * Null until it is assigned outside this class, and null again after onDestroy. Nearly every
     * caller checks it before use.
     */
    AudioService audioService;
    private Audio59873$AudioServiceReceiver audioServiceReceiver;
    private Audio59873$AudioCacheServiceReceiver audioCacheServiceReceiver;

    private ServiceConnection cacheConnection = new CacheServiceConnection59873(this);
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    private PendingTask cacheTask;

    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;

    /**
     * Path given to PlaylistExpander both for the playlist built from resources and for the
     * expanded one.
     */
    private static final String PLAYLIST_PATH = "Audio59873/playlist_456958_492409_59873";
    /**
     * The file the playlist manager loads from and saves to. It is passed as the FILENAME extra on
     * LOAD, EXPAND and SAVE.
     */
    private static final String PLAYLIST_FILENAME = "Audio59873_playlist.json";
    /**
     * The playlist shown in the list. The playlist receiver replaces it, and playTrack, the play
     * button and syncServicePlaylist hand it to the audio service.
     */
    Playlist playlist;
    PendingTask listTask;
    private Audio59873$PlaylistManagerReceiver playlistReceiver;
    private Audio59873$SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * updateSeekBar looks this up again on every call, and onStop clears it.
     */
    SeekBar seekBar;
    /**
     * Started while playback is paused. stopBlinking stops it and makes the current time visible
     * again.
     */
    PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkIndicatorTask(this));
    /**
     * updateSeekBar posts this on the seek bar with a one-second delay while the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateTask59873(this);

    /**
     * True only on a fresh launch with no saved state. The first refreshListAdapter call that
     * finds both a playlist and a service may play track 0, and then clears it.
     */
    boolean needsInitialScroll;
    private boolean configChanging;

    /**
     * These keys store enum names, which getPlaylistMode and getRepeatMode read back with valueOf.
     */
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    private static final String PLAYER_STATE_PREF = "playerState";
    private static final String CURRENT_TRACK_PREF = "currentTrack";
    /**
     * Keys in the activity's own preferences, written by saveListPosition and read by
     * refreshListAdapter.
     */
    private static final String LIST_INDEX_PREF = "listIndex";
    private static final String LIST_TOP_PREF = "listTop";

    /**
     * Set by onCreateOptionsMenu only while a refresh action is needed, otherwise null.
     * showRefreshProgress and hideRefreshProgress act on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * A spinner request made while refreshMenuItem did not yet exist. onCreateOptionsMenu honours
     * it, and showRefreshProgress clears it once the spinner is actually shown.
     */
    private boolean refreshing;
    /**
     * Whether the refresh item stays in the options menu. It is set for expandable playlists.
     */
    private boolean needRefreshAction;

    boolean finishing = false;
    /**
     * Used by onPrepareDialog to post the track-info error tasks instead of running them inline.
     */
    private final Handler handler = new Handler();

    /**
     * Added to every list position before the playlist is indexed. It starts at 0 and nothing here
     * changes it, so list rows and playlist indexes coincide.
     */
    private int listOffset;
    private int lastRotation = -1;

    /**
     * Builds the share text for one item. With a title, album, artist and year are added in
     * parentheses. Without a title, the URI is used alone. A null item, or one with neither title
     * nor URI, gives an empty label. Example: title "Song", album "A", no artist, year "2001"
     * gives "Song (A, 2001)". If shouldShareUri() is true, a space and the URI follow. The result is
     * always wrapped in the listening_to string, even when the label is empty.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.getTitle();
            if ((trackLabel == null) || (trackLabel.length() <= 0)) {
                trackLabel = item.getUri();
                if ((trackLabel == null) || (trackLabel.length() <= 0)) {
                    trackLabel = "";
                }
                else {
                    trackLabel = item.getUri();
                }
            }
            else {
                String album = item.getAlbum();
                boolean haveAlbum = (album != null) && (album.length() > 0);

                String artist = item.getArtist();
                boolean haveArtist = (artist != null) && (artist.length() > 0);

                String year = item.getYear();
                boolean haveYear = (year != null) && (year.length() > 0);

                if (haveAlbum || haveArtist || haveYear) {
                    trackLabel += " (";
                    if (haveAlbum) {
                        trackLabel += album;

                        if (haveArtist) {
                            trackLabel += ", " + artist;
                        }

                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    }
                    else {
                        // Without an album, artist "B" and year "1999" give " (B, 1999)", and a
                        // year alone gives " (1999)".
                        if (haveArtist) {
                            trackLabel += artist;
                        }

                        if (haveYear) {
                            if (haveArtist) {
                                trackLabel += ", " + year;
                            }
                            else {
                                trackLabel += year;
                            }
                        }
                    }
                    trackLabel += ")";
                }

                if (item.shouldShareUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            }
        }

        return getString(com.prilezo.gujarati.R.string.listening_to, trackLabel);

    } // buildTrackLabel

    /**
     * Checks, in this order, for mounted external storage, a playlist, an item at the position, an
     * item that is not a live stream, and telephony when the type is ringtone. The first check
     * that fails shows a toast. When all pass, SetRingtoneService is started with the item, the
     * playlist folder and the type bit, and its outcome comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // Have we external storage?
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            AudioItem audioItem = null;

            if (playlist != null) {
                // An invalid position leaves audioItem null, which reports the
                // could-not-get-selected-item toast instead of throwing.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    // Don't allow live streams to be set as ringtones
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                       getString(com.prilezo.gujarati.R.string.unable_to_set_live_stream,
                                                 getRingtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && (ringtoneType == RINGTONE_TYPE_RINGTONE)) {
                        // Only the ringtone type is refused on a device without telephony.
                        // Notification and alarm sounds are still allowed there.
                        Toast.makeText(this,
                                       com.prilezo.gujarati.R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Set as ringtone, notification or alarm as appropriate
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER",
                                                playlist.getFolder());
                        ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE",
                                                ringtoneType);

                        startService(ringtoneIntent);
                    }
                }
                else {
                    Toast.makeText(this,
                                   com.prilezo.gujarati.R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                               com.prilezo.gujarati.R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Can't write to the external storage
            Toast.makeText(this,
                           getString(com.prilezo.gujarati.R.string.unable_to_set_no_external_storage,
                                     getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    } // setAsRingtone

    /**
     * Bind the supplied data to the list adapter.
     * 
     * @param listView
     *            List implementation to display a list of tracks.
     */
    void refreshListAdapter(ListView listView) {
        // Does nothing without a list view. The first call creates the PlaylistAdapter. Later
        // calls swap the current playlist into the existing adapter, so the adapter object stays
        // the same.
        if (listView != null) {
            // If there's no adapter, bind the new adapter supplied
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                                                   playlist,
                                                   com.prilezo.gujarati.R.layout.audio_list_row_audio59873));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its pixel offset stored by saveListPosition. With
            // nothing stored, both default to 0, the top of the list.
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int firstVisibleItem = preferences.getInt(LIST_INDEX_PREF, 0);
                int top = preferences.getInt(LIST_TOP_PREF, 0);
                getListView().setSelectionFromTop(firstVisibleItem, top);
            }

            // Auto-play happens at most once per fresh launch. Track 0 plays if the service is
            // idle, or if it is stopped on a different playlist. The flag is cleared either way,
            // but only once both a service and a playlist exist, so an earlier call leaves the
            // request pending.
            if (needsInitialScroll && (playlist != null) && (audioService != null)) {
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Play the first track
                if (audioService.isIdle()
                    || (audioService.getState() == PlaybackState.Stopped && !currentPlaylist)) {
                    playTrack(0);
                }

                needsInitialScroll = false;
            }
        }
    }

    private void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(com.prilezo.gujarati.R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Every mode other than SHUFFLE shows the off icon.
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, shuffling them
     * when the mode is SHUFFLE. It then updates the icon, stores the mode name and toasts any
     * non-empty message. Switching to SEQUENTIAL only sets the mode and reorders neither list
     * here.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        Playlist audioPlaylist = null;

        // Update the mode for the playlist
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);

            // If shuffle is on, shuffle the playlist
            if (playlistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // If the audio service is not null, set the playlist mode on the
        // playlist attached to it
        if (audioService != null) {
            // The service may hold the same playlist object as this screen or a different one.
            // Both are updated so the service's next advance follows the new mode.
            audioPlaylist = audioService.getPlaylist();
        }

        // Has the service a playlist?
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(playlistMode);

            // Shuffle the audio playlist too unless it matches the viewer playlist
            if (playlistMode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    // Skipped when isSameOrder reports the service playlist already in the
                    // activity playlist's order. With no activity playlist, the service playlist
                    // is always shuffled.
                    if (!audioPlaylist.isSameOrder(playlist)) {
                        audioPlaylist.shuffle();
                    }
                }
                else {
                    audioPlaylist.shuffle();
                }
            }
        }

        // Change the shuffle mode indicator
        updateShuffleIndicator(playlistMode);

        // Get the shared preferences for the app
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS,
                                                             Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString(PLAYLIST_MODE_PREF, playlistMode.name());
                // commit writes synchronously, so the following getPlaylistMode calls read back
                // this name.
                preferenceEditor.commit();
            }
        }

        // If there's a message, show it
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    } // setPlaylistMode

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(com.prilezo.gujarati.R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.prilezo.gujarati.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * The repeat mode goes to the service itself rather than to its playlist, and this screen's
     * playlist gets it separately. No reordering is involved.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Update the mode for the audio service's audio playlist
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        // Update the mode for the viewer playlist
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Change the repeat mode indicator
        updateRepeatIndicator(repeatMode);

        // Get the shared preferences for the app
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS,
                                                             Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            if (preferenceEditor != null) {
                preferenceEditor.putString(REPEAT_MODE_PREF, repeatMode.name());
                preferenceEditor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    } // setRepeatMode

    /**
     * Ignores null or empty messages. The first call creates the shared toast with empty text.
     * Every call then sets the new text and shows it.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    } // showToast

    /**
     * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
     * service is playing this playlist; otherwise play shows. The buttons are looked up lazily and
     * a missing one is skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = ((playing)
                             && (isServicePlayingPlaylist()));

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.prilezo.gujarati.R.id.play);
        }

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.prilezo.gujarati.R.id.pause);
        }

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    } // updatePlayPauseButtons

    /**
     * Makes the position current in this screen's playlist, hands that playlist to the service and
     * starts playback with the TRACK_INDEX extra. If the service is not bound yet, the same intent
     * is used to bind it; otherwise the seek bar is refreshed for the new track. While
     * audioService is null, the index is only recorded locally.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The track is read through the list adapter, so the adapter must already be set. The only
        // check on the row is that it yields a non-null item.
        AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(position);
        if (selectedTrack != null) {
            if (audioService != null) {
                // Set the playlist on the audio service
                audioService.setPlaylist(playlist);

                audioService.notifyPlaylistChanged();
                audioService.setContinuePlaying(false);

                // Start the media player
                Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playerIntent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX",
                                      position);

                startService(playerIntent);

                // Dropping the cached title view makes the next updateSeekBar set the title from
                // the service's now-playing text.
                trackTitleView = null;

                // serviceStarted is set before binding, so onStart does not issue a second bind
                // while this one is pending.
                if (!serviceBoundFlag) {
                    serviceStarted = true;
                    bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    // Update the UI to reflect getting ready to play the track
                    updateSeekBar();
                }
            }
        }
    } // playTrack

    /**
     * Looks the view up on first use. If there is no such view, the text is dropped.
     */
    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(com.prilezo.gujarati.R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }

    } // setTotalTime

    /**
     * Maps one of the three type bits to its display name. Any other value throws
     * IllegalArgumentException, so callers must pass a single RINGTONE_TYPE constant.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = null;
        switch (ringtoneType) {
            case RINGTONE_TYPE_RINGTONE:
                ringtoneTypeName = getString(com.prilezo.gujarati.R.string.ringtone);
                break;
            case RINGTONE_TYPE_NOTIFICATION:
                ringtoneTypeName = getString(com.prilezo.gujarati.R.string.notification_sound);
                break;
            case RINGTONE_TYPE_ALARM:
                ringtoneTypeName = getString(com.prilezo.gujarati.R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return ringtoneTypeName;
    } // getRingtoneTypeName

    void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(com.prilezo.gujarati.R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    private TextView trackTitleView;

    /**
     * statusText is updated even when the title view cannot be found. The saved state and the
     * no_track comparisons therefore follow the latest text.
     */
    final void setTrackTitle(String titleText) {
        statusText = titleText;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.prilezo.gujarati.R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(titleText);

        }
    } // setTrackTitle

    /**
     * Expand the current playlist (if necessary).
     */
    final void expandPlaylist() {
        // Builds a playlist with the fixed path, automatic load mode and the stored modes, and
        // publishes it as the manager's current playlist. It then asks the manager service to fill
        // it from the four track resource arrays and save it afterwards. The result comes back to
        // PlaylistManagerReceiver as an expanded or error broadcast. If the builder returns null,
        // a toast is shown and the list is rebound to the existing playlist instead.
        Intent playlistIntent = new Intent("com.prilezo.gujarati.Audio59873.PlaylistManager.action.EXPAND",
                                           null,
                                           getApplicationContext(),
                                           Audio59873_PlaylistManager.class);

        Playlist pl =
            new PlaylistExpander(this).setPath(PLAYLIST_PATH).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();

        if (pl != null) {
            Audio59873_PlaylistManager.setCurrentPlaylist(pl);

            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID",
                                    com.prilezo.gujarati.R.array.Audio59873_track_files);
            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID",
                                    com.prilezo.gujarati.R.array.Audio59873_track_titles);
            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                    com.prilezo.gujarati.R.array.Audio59873_track_descriptions);
            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                    com.prilezo.gujarati.R.array.Audio59873_track_types);
            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                    PLAYLIST_FILENAME);
            playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    true);

            startService(playlistIntent);

            // The spinner stays until an expanded or ERROR_EXPANDING broadcast, or onStop, calls
            // hideRefreshProgress.
            showRefreshProgress();
        }
        else {
            Toast.makeText(this,
                           com.prilezo.gujarati.R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }
    } // expandPlaylist

    /**
     * Retrieve the repeat mode
     *
     * @return the mode to use when repeating - off, single track, all tracks
     */
    final RepeatMode getRepeatMode() {
        // Reads the stored name from the mode preferences, with OFF when none is stored. The
        // fallback to the playlist, then the service, then OFF runs only if no preferences object
        // is returned. A stored name that is not a RepeatMode constant makes valueOf throw.
        RepeatMode repeatMode = null;

        // Get the shared preferences for the app
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS,
                                                             Context.MODE_PRIVATE);
        if (preferences != null) {
            // Set the repeat state
            repeatMode =
                RepeatMode.valueOf(preferences.getString(REPEAT_MODE_PREF,
                                                         RepeatMode.OFF.name()));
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
    } // getRepeatMode

    /**
     * Retrieve the playlist mode
     *
     * @return the mode to use when selecting the next track to play -
     *         sequential or shuffled
     */
    final PlaylistMode getPlaylistMode() {
        // Same lookup as getRepeatMode, with SEQUENTIAL as the default. In this class
        // setPlaylistMode is the only writer of this key, and it always stores a constant's name.
        PlaylistMode playlistMode = null;

        // Get the shared preferences for the app
        SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS,
                                                             Context.MODE_PRIVATE);
        if (preferences != null) {
            // Set the playlist state
            playlistMode =
                PlaylistMode.valueOf(preferences.getString(PLAYLIST_MODE_PREF,
                                                           PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    } // getPlaylistMode

    /**
     * Records the first visible row and its top offset, plus the playlist's state and current
     * index when there is a playlist. For example, row 12 scrolled up by 30 pixels is stored as
     * index 12 and top -30. refreshListAdapter passes both values to setSelectionFromTop, which
     * returns the list to the same spot.
     */
    private void saveListPosition() {
        // Save current list position
        int currentPosition = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int top;

        // An empty list has no child view, so the offset is stored as 0.
        if (listItem == null) {
            top = 0;
        }
        else {
            top = listItem.getTop();
        }

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferenceEditor = preferences.edit();

            if (preferenceEditor != null) {
                preferenceEditor.putInt(LIST_INDEX_PREF, currentPosition);
                preferenceEditor.putInt(LIST_TOP_PREF, top);

                if (playlist != null) {
                    preferenceEditor.putString(PLAYER_STATE_PREF, playlist.getState().name());
                    preferenceEditor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
                }

                preferenceEditor.commit();
            }
        }
    } // saveListPosition

    /**
     * True only when both exist and isSamePlaylist matches the service's playlist with this one. The
     * service receiver ignores all broadcasts while this is false.
     */
    final boolean isServicePlayingPlaylist() {
        return ((audioService != null)
                && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Returns true when no TelephonyManager is available, or when the phone type is anything other
     * than NONE. A device reporting PHONE_TYPE_NONE returns false, which hides the ringtone menu
     * item and refuses that action.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null)
               || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in this order. First, the service's now-playing text when the service
     * has a current track. Otherwise, a label built for the playlist's current item. Otherwise,
     * "listening to" the app name. In the service branch the item's URI is appended when it should
     * be shared, even if the title was empty or was the no_track text.
     */
    private Intent createShareIntent() {
        String trackLabel = "";

        if ((audioService != null)
            && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0)
                && !title.equals(getString(com.prilezo.gujarati.R.string.no_track))) {
                trackLabel = getString(com.prilezo.gujarati.R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && (audioItem.shouldShareUri())) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += audioItem.getUri();
            }
        }
        else if ((playlist != null)
                 && (playlist.getCurrentIndex() != -1)) {
            AudioItem audioItem = playlist.getCurrentItem();
            trackLabel = buildTrackLabel(audioItem);
        }

        // Reached when no branch above produced text, for instance when the service has a track
        // but neither a usable title nor a URI to share.
        if (trackLabel.length() == 0) {
            trackLabel = getString(com.prilezo.gujarati.R.string.listening_to,
                                   ActivityUtils.getAppName(this, folderId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);

        return intent;
    }

    /**
     * Shows the spinner in the refresh item when that item exists. Before the options menu is
     * created, it only sets refreshing, which onCreateOptionsMenu later turns into the spinner.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.prilezo.gujarati.R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else {
            refreshing = true;
        }
    } // showRefreshProgress

    /**
     * Clearing refreshing as well stops a pending request from bringing the spinner back the next
     * time the menu is created.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshing = false;
    }

    /**
     * Always looks the seek bar up again, because onStop clears it. The bar is enabled only while
     * the service plays this playlist. With a current track, the bar's max, its progress and both
     * time labels come from the service, and -1 values are shown as 0:00. The listener is replaced
     * and the play and pause buttons are refreshed on every enabled call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(com.prilezo.gujarati.R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is set only when the cached view was dropped by playTrack or
                    // onStop. A title set by a broadcast is not overwritten on each refresh.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }

                    // If the player's running, keep checking the position
                    if (audioService.isPlaying()) {
                        // The runnable is posted on the seek bar with a 1000 ms delay. It is
                        // posted only while the service reports that it is playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener59873(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    } // updateSeekBar

    /**
     * Save the playlist.
     */
    final void savePlaylist() {
        // Publishes the current playlist through the manager's static slot before starting the
        // SAVE action, because the intent carries only the file name. Completion comes back as
        // PLAYLIST_SAVED.
        Intent playlistIntent = new Intent("com.prilezo.gujarati.Audio59873.PlaylistManager.action.SAVE",
                                           null,
                                           this,
                                           Audio59873_PlaylistManager.class);
        playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                PLAYLIST_FILENAME);

        Audio59873_PlaylistManager.setCurrentPlaylist(playlist);

        startService(playlistIntent);
    } // savePlaylist

    /**
     * Whether the cache holds a file for the given URI.
     */
    boolean isTrackCached(String uri) {
        // False without a cache service and for a null or empty URI. Otherwise it checks whether a
        // file exists at the path the cache service gives for that URI.
        return (audioCacheService != null)
               && (uri != null)
               && (uri.length() > 0)
               && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hand the given playlist to the audio service, keeping the service's
     * current track and playback state where possible.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both the service and the new playlist exist. When the service holds
        // a different playlist object that isSamePlaylist accepts, the new playlist's current
        // index is pointed at the track the service is playing. The service's playback state is
        // then copied onto the new playlist, which replaces the service's playlist.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist audioPlaylistHandle = audioService.getPlaylist();

            if (audioPlaylistHandle != null) {
                Playlist.resetCache();

                // The service is left untouched when it holds a different object from this
                // activity's playlist and isSamePlaylist rejects the new one. In that case it is playing
                // some other list.
                if (!audioPlaylistHandle.isSameInstance(playlist)) {
                    if (!audioPlaylistHandle.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int trackIndex = audioPlaylistHandle.getCurrentIndex();
                    // For example, if the service's index 3 still holds the track being played,
                    // index 3 is kept. If index 3 now holds another track, the service's item is
                    // looked up in the new list, first by equality and then by URI, and -1 results
                    // when neither finds it.
                    if ((trackIndex == -1)
                        || !AudioItem.isSameTrack(audioPlaylistHandle.getItem(trackIndex),
                                                  audioService.getCurrentItem())) {
                        // Look for the new playlist item that's the same as
                        // the currently playing item
                        AudioItem audioServiceCurrentTrack = audioService.getCurrentItem();
                        if (audioServiceCurrentTrack != null) {
                            trackIndex = newPlaylist.indexOf(audioServiceCurrentTrack);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioServiceCurrentTrack.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // An index that was not found, or that is out of range, leaves the new
                    // playlist's current index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // Resume the playback state
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // When the service has no playlist, the new one is installed without copying any index
            // or state.
            audioService.setPlaylist(newPlaylist);
            audioService.notifyPlaylistChanged();
        }
    } // syncServicePlaylist

    /**
     * Acts only once the time view has been looked up. The view is then forced VISIBLE, whatever
     * state the timer left it in.
     */
    void stopBlinking() {
        if ((blinkTimer != null) && (currentTimeView != null)) {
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
     * Used on a stop. Progress and the current time return to zero, while the max and the total
     * time keep their values.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(com.prilezo.gujarati.R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Both icons come from the stored preferences rather than from the playlist object.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Same as tapping row 0, and it needs the list adapter set, just as playTrack does.
     */
    void playFirstTrack() {
        playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    } // onBackPressed

    /**
     * Routes the control buttons. Play hands the playlist to the service and plays the playlist's
     * current index, or index 0 without a playlist. Pause and stop only send actions. Previous and
     * next go to the service when it plays this playlist. The shuffle box toggles between the two
     * modes, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View src) {
        if (src != null) {
            int id = src.getId();
            if (id == com.prilezo.gujarati.R.id.play) {
                if (audioService != null) {
                    // Set the playlist on the audio service
                    audioService.setPlaylist(playlist);

                    audioService.notifyPlaylistChanged();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX",
                                    (playlist != null)
                                    ? playlist.getCurrentIndex()
                                    : 0);
                    intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE",
                                    PLAYER_PLAY);
                    startService(intent);
    
                    Analytics.trackEvent("Audio", "Play", "Audio59873");
                }
            }
            else if (id == com.prilezo.gujarati.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == com.prilezo.gujarati.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == com.prilezo.gujarati.R.id.prev) {
                // When another list is playing, only this playlist's current index moves and the
                // service is left undisturbed. The next play on this screen starts from the moved
                // index.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                       com.prilezo.gujarati.R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == com.prilezo.gujarati.R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                       com.prilezo.gujarati.R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == com.prilezo.gujarati.R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                                    getString(com.prilezo.gujarati.R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                    getString(com.prilezo.gujarati.R.string.audio_shuffle_is_off));
                }
            }
            else if (id == com.prilezo.gujarati.R.id.indicator_repeat_box) {
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(com.prilezo.gujarati.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(com.prilezo.gujarati.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(com.prilezo.gujarati.R.string.repeat_is_off));
                        break;
    
                    default:
                        break;
                }
            }
        }
    } // onClick

    /**
     * The item id carries the list row and the group id carries the action, and the row plus
     * listOffset indexes the playlist. The group numbers must match those used by
     * onCreateContextMenu and, for 11 to 19, by ActivityUtils.addCacheMenuItems. Unknown groups
     * and id -1 go to the superclass. Every handled group returns true, even when its own checks
     * did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean sendToSuper = false;

        int position = item.getItemId();

        // An id of -1 marks an item that is passed on to the super method
        if (position != -1) {
            position += listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RINGTONE_TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RINGTONE_TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RINGTONE_TYPE_ALARM);
                    }
                    break;

                case 4:
                    {
                        if (shareEnabled) {
                            Intent intent = null;

                            if (playlist != null) {
                                AudioItem selectedTrack = playlist.getItem(position);
                                if (selectedTrack != null) {
                                    String trackLabel = buildTrackLabel(selectedTrack);

                                    if (trackLabel.length() == 0) {
                                        trackLabel =
                                                getString(com.prilezo.gujarati.R.string.listening_to,
                                                          ActivityUtils.getAppName(this, folderId));
                                    }

                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                                    trackLabel);
                                }
                                else {
                                    Toast.makeText(this,
                                                   com.prilezo.gujarati.R.string.error_could_not_get_selected_item,
                                                   Toast.LENGTH_LONG).show();
                                }
                            }
                            else {
                                Toast.makeText(this,
                                               com.prilezo.gujarati.R.string.error_no_playlist,
                                               Toast.LENGTH_LONG).show();
                            }

                            if (intent != null) {
                                startActivity(intent);
                            }
                        }
                    }
                    break;

                case 6:
                    {
                        if (playlist != null) {
                            AudioItem selectedTrack = playlist.getItem(position);
                            if (selectedTrack != null) {
                                selectedTrack.getTrackType().isLiveStream();
                                // The chosen item is stored before showDialog, because
                                // onPrepareDialog reads trackInfoItem to decide which fetch to
                                // start.
                                trackInfoItem = selectedTrack;
                                showDialog(DIALOG_TRACK_INFO_RETRIEVAL);
                            }
                        }
                    }
                    break;

                case 11:
                    {
                        if (playlist != null) {
                            AudioItem selection = playlist.getItem(position);
                            if (selection != null) {
                                // Groups 11 and 12 both download a cached copy of a downloadable
                                // item that is not a live stream. Group 11's intent sets AUTOPLAY
                                // true, which AudioCacheServiceReceiver uses to play the track
                                // once it is downloaded; group 12 sets it false. When the cache
                                // service is bound, the two calls differ only in their last
                                // argument.
                                if (selection.isDownloadable()) {
                                    if (!selection.getTrackType().isLiveStream()) {
                                        if (audioCacheService != null) {
                                            audioCacheService.startDownload(selection.getUri(), false, true);
                                        }
                                        else {
                                            Intent intent;
                                            intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selection.getUri());
                                            intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
                                            startService(intent);
                                        }

                                        Analytics.trackEvent("Audio", "Play", "Audio59873");
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    {
                        if (playlist != null) {
                            AudioItem selection = playlist.getItem(position);
                            if (selection != null) {
                                if (selection.isDownloadable()) {
                                    if (!selection.getTrackType().isLiveStream()) {
                                        if (audioCacheService != null) {
                                            audioCacheService.startDownload(selection.getUri(), false, false);
                                        }
                                        else {
                                            Intent intent;
                                            intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selection.getUri());
                                            intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
                                            startService(intent);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    {
                        if (playlist != null) {
                            // Cancelling needs the bound cache service. Unlike download and
                            // delete, it has no intent fallback.
                            if (audioCacheService != null) {
                                AudioItem audioItem = playlist.getItem(position);
                                if (audioItem != null) {
                                    audioCacheService.cancelDownload(audioItem.getUri());
                                }
                            }
                        }
                    }
                    break;

                case 14:
                    {
                        // Groups 14 and 15 do the same thing: they play the row as a list tap
                        // does.
                        playTrack(position);

                        Analytics.trackEvent("Audio", "Play", "Audio59873");
                    }
                    break;

                case 15:
                    {
                        playTrack(position);

                        Analytics.trackEvent("Audio", "Play", "Audio59873");
                    }
                    break;

                case 16:
                    {
                        // Pause, and stop in group 17, act only when the service is playing this
                        // playlist and the row is its current track. For any other row nothing is
                        // sent.
                        if ((audioService != null)
                            && (playlist != null)
                            && ((playlist.isSamePlaylist(audioService.getPlaylist()))
                                && playlist.isCurrentIndex(position))) {
                            audioService.notifyPlaylistChanged();
                            audioService.setContinuePlaying(false);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 17:
                    {
                        if ((audioService != null)
                            && (playlist != null)
                            && ((playlist.isSamePlaylist(audioService.getPlaylist()))
                                && playlist.isCurrentIndex(position))) {
                            audioService.notifyPlaylistChanged();
                            audioService.setContinuePlaying(false);

                            // Action stops the media player
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;

                case 18:
                    {
                        if ((audioService != null)
                            && (playlist != null)) {
                            // For the track that is playing, the restart seeks to 0 and also
                            // zeroes its cached progress. For any other row only the cached
                            // progress is zeroed, and only while the cache service is bound. The
                            // list is redrawn only when one of these happened.
                            boolean update;

                            // If the playlist is the one playing, restart it
                            if ((playlist.isSamePlaylist(audioService.getPlaylist()))
                                && playlist.isCurrentIndex(position)) {
                                audioService.notifyPlaylistChanged();
                                audioService.setContinuePlaying(false);

                                // Play from the start
                                audioService.seekTo(0);

                                // Also reset the cached track if
                                // there is one
                                if (audioCacheService != null) {
                                    audioCacheService.setItemProgress(playlist.getItemKey(position),
                                                                       0);
                                }

                                update = true;
                            }
                            else if (audioCacheService != null) {
                                audioCacheService.setItemProgress(playlist.getItemKey(position),
                                                                   0);
                                update = true;
                            }
                            else {
                                update = false;
                            }

                            if (update) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case 19:
                    {
                        if (playlist != null) {
                            AudioItem selection = playlist.getItem(position);
                            if (selection != null) {
                                // Deletes the cached file through the bound service, or with a
                                // DELETE intent to the cache service when it is not bound.
                                if (audioCacheService != null) {
                                    audioCacheService.deleteFile(selection.getUri());
                                }
                                else {
                                    Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selection.getUri());
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                default:
                    sendToSuper = true;
                    break;
            } // switch
        }
        else {
            sendToSuper = true;
        }

        if (sendToSuper) {
            return super.onContextItemSelected(item);
        }

        return true;
    } // onContextItemSelected

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and restores the saved track-info and refresh state, then obtains
        // the playlist. If the manager service is already loading or expanding, the result is left
        // to its broadcast. Otherwise an expandable playlist is requested with LOAD, and a plain
        // one is built from the resources and bound at once.
        super.onCreate(savedInstanceState);

        setContentView(com.prilezo.gujarati.R.layout.audio_list);

        // Inflate the music controls section
        ViewStub stub = (ViewStub) findViewById(com.prilezo.gujarati.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.prilezo.gujarati.R.layout.music_controls);
            // NO_ID leaves the inflated root with the id given in its own layout.
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitlel =
                    (TextView) inflated.findViewById(com.prilezo.gujarati.R.id.track_title);

                if (trackTitlel != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitlel.setTextColor(color);
                    }
                    catch (IllegalArgumentException exception) {
                        // Keep the default text color
                    }
                }
            }
        }

        // The play and pause buttons are cached here for updatePlayPauseButtons. Previous, next
        // and the two mode boxes are only given this activity as their click listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.prilezo.gujarati.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.prilezo.gujarati.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button;
        button = (ImageButton) findViewById(com.prilezo.gujarati.R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(com.prilezo.gujarati.R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator = findViewById(com.prilezo.gujarati.R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator = findViewById(com.prilezo.gujarati.R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        Analytics.initialize(this);

        if (folderId == -1) {
            folderId = ActivityUtils.getThemeIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, namingHelper.shouldUseHomeAsUp(this,
                                                                              "list"));

            ActivityUtils.applyTheme(this, actionBar, folderId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(com.prilezo.gujarati.R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage,
                                  getResources(),
                                  com.prilezo.gujarati.R.drawable.audio59873_background_image);
        }

        // Only a fresh launch may auto-play track 0. A recreated activity leaves the service doing
        // whatever it was doing.
        needsInitialScroll = (savedInstanceState == null);

        if (savedInstanceState != null) {
            // Restore values from saved state
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);

            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // The spinner request is restored into refreshing, so onCreateOptionsMenu can show the
            // spinner again after recreation.
            refreshing = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        // When the manager is already busy for this screen, no new request is made and the pending
        // result arrives through PlaylistManagerReceiver.
        if (!Audio59873_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                                      com.prilezo.gujarati.R.array.Audio59873_track_types,
                                      com.prilezo.gujarati.R.array.Audio59873_track_files);
            if (playlistExpandable) {
                // Load the saved playlist; it may be at most a day old unless
                // track info is being shown
                needRefreshAction = true;

                // 86400000 ms is 24 × 60 × 60 × 1000. A track-info request restored from the
                // bundle also selects 0.
                long staleTime = ((showingTrackInfo || (trackInfoItem != null))
                                   ? 0
                                   : 86400000L);

                Intent playlistIntent = new Intent("com.prilezo.gujarati.Audio59873.PlaylistManager.action.LOAD",
                                                   null,
                                                   this,
                                                   Audio59873_PlaylistManager.class);
                playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",
                                        PLAYLIST_FILENAME);
                playlistIntent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                        staleTime);

                startService(playlistIntent);
            }
            else {
                // Build the playlist from the resources provided
                playlist = (new PlaylistExpander(this))
                    .setPath(PLAYLIST_PATH)
                    .setTrackResources(this,
                               com.prilezo.gujarati.R.array.Audio59873_track_files,
                               com.prilezo.gujarati.R.array.Audio59873_track_titles,
                               com.prilezo.gujarati.R.array.Audio59873_track_descriptions,
                               com.prilezo.gujarati.R.array.Audio59873_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName())
                    .build();

                // The non-expandable playlist exists at once, so it is bound here rather than by
                // the playlist receiver.
                refreshListAdapter(listView);
            }
        }
        else {
            // On a fresh launch while the manager is busy, the chained assignment sets both flags
            // from the resources. After recreation they keep their saved values.
            if (savedInstanceState == null) {
                needRefreshAction =
                    playlistExpandable =
                        Playlist.isExpandable(this,
                                              com.prilezo.gujarati.R.array.Audio59873_track_types,
                                              com.prilezo.gujarati.R.array.Audio59873_track_files);
            }

            // Only an expansion in progress shows the spinner; a load in progress does not.
            if (Audio59873_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.init();

        AdsHelper.setup(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    } // onCreate

    /**
     * Builds the menu for one row. Each item's id is the raw list row, without listOffset, and its
     * group is the action number that onContextItemSelected switches on. Track info appears only
     * when the row has an item, the ringtone item only on a device with telephony, and the cache
     * items only for downloadable items. An invalid row gets neither items nor a header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast assumes the menu was opened from an AdapterView row, which holds for the list
        // view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Does the current track exist?
        int position = info.position;
        position += listOffset;

        if ((playlist != null)
            && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6,
                         info.position, 0,
                         com.prilezo.gujarati.R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(com.prilezo.gujarati.R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled
                && hasTelephony()) {
                menu.add(1, info.position, 0, com.prilezo.gujarati.R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0, com.prilezo.gujarati.R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0, com.prilezo.gujarati.R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, com.prilezo.gujarati.R.string.audio_context_menu_share);
            }

            // The cache items (groups 11 to 19) are offered for a remote file only.
            if ((audioItem != null) && audioItem.isDownloadable()) {
                ActivityUtils.addCacheMenuItems(menu, info.position);
            }
        } // if
    } // onCreateContextMenu

    /**
     * Runs once for each dialog id; onPrepareDialog runs every time the dialog is shown. The
     * track-info layout is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState
     * can reach its child views.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_WAIT:
                dialog = DialogFactory.createDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                // Create the layout for the dialog
                LayoutInflater factory = LayoutInflater.from(this);

                trackInfoView = factory.inflate(com.prilezo.gujarati.R.layout.audio_track_info,
                                                null);

                // Set the dialog's view
                builder = new AlertDialog.Builder(this);
                dialog =
                    builder
                        .setTitle(com.prilezo.gujarati.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                           new DialogOkListener59873(this))
                        .setOnCancelListener(new DialogCancelListener59873(this))
                        .create();
                break;

            case DIALOG_TRACK_INFO_RETRIEVAL:
                {
                    // The fetch that this dialog waits on is started in onPrepareDialog, not here.
                    ProgressDialog progressDlg = new ProgressDialog(this);
                    dialog = progressDlg;
                    progressDlg.setMessage(getString(com.prilezo.gujarati.R.string.getting_track_info));
                    progressDlg.setIndeterminate(true);
                    progressDlg.setOnCancelListener(new TaskCancelDialogListener59873(this));
                    break;
                }

            default:
                dialog = super.onCreateDialog(id);
                break;
        } // switch

        return dialog;
    } // onCreateDialog

    /**
     * The share provider gets its intent once, when the menu is created, so its text reflects the
     * track playing at that moment. The refresh item is kept only while needRefreshAction is true.
     * A spinner requested earlier through refreshing is applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.prilezo.gujarati.R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(com.prilezo.gujarati.R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(com.prilezo.gujarati.R.id.share);
        }

        ActivityUtils.addCommonMenuItems(inflater, menu);
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.prilezo.gujarati.R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(com.prilezo.gujarati.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu

    /**
     * Stops the blink timer, cancels any track-info fetch and drops the service and background
     * image references. Unbinding the services is left to onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        blinkTimer.stop();

        AudioService oldService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    } // onDestroy

    /**
     * Plays the tapped row. A negative track position, possible only with a negative listOffset,
     * plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackPosition = position + listOffset;

        if (trackPosition >= 0) {
            playTrack(trackPosition);

            Analytics.trackEvent("Audio", "Play", "Audio59873");
        }

        super.onListItemClick(l, v, position, id);
    } // onListItemClick

    /**
     * Handles this screen's items, then passes unhandled ones to ActivityUtils and finally to the
     * superclass. The shuffle items leave handled false, and the repeat items count as handled
     * only with a playlist. Those selections can therefore also reach the common and superclass
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case com.prilezo.gujarati.R.id.stop:
                {
                    handled = true;

                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case com.prilezo.gujarati.R.id.refresh:
                // The list position is saved before expanding, so refreshListAdapter can restore
                // it when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();

                handled = true;

                Analytics.trackEvent("Audio", "Refresh", "Audio59873");
                Analytics.logEvent("Audio", "Refresh", null);
                break;

            case com.prilezo.gujarati.R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case com.prilezo.gujarati.R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case com.prilezo.gujarati.R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case com.prilezo.gujarati.R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case com.prilezo.gujarati.R.id.repeat_mode_single:
                {
                    if (playlist != null) {
                        handled = true;
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                    }
                }
                break;

            case com.prilezo.gujarati.R.id.repeat_mode_all:
                {
                    if (playlist != null) {
                        handled = true;
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    }
                }
                break;

            case com.prilezo.gujarati.R.id.goto_current_track:
                {
                    if (playlist != null) {
                        AudioService service = audioService;
                    }
                    Toast.makeText(this,
                                   com.prilezo.gujarati.R.string.no_current_track,
                                   Toast.LENGTH_LONG).show();
                    handled = true;
                    break;
                }

            default:
                break;
        } // switch

        // If our activity didn't handle the menu selection, try the common
        // menu handling
        if (!handled) {
            handled = ActivityUtils.handleMenuItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    } // onOptionsItemSelected

    /**
     * Saves the list position each time the activity leaves the foreground, so the next
     * refreshListAdapter can return to it.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();
        saveListPosition();

        configChanging = false;

    } // onPause

    /**
     * For the track-info dialog, each optional field (artist, album, year, stream info,
     * description) shows its heading, line and text only when its value is non-empty, and hides
     * all three otherwise. A missing title shows a placeholder instead. For the retrieval dialog,
     * one of three fetches starts for trackInfoItem: stream metadata for a live stream, asset
     * metadata for a packaged file, or remote info otherwise. Each fetch is kept in trackInfoTask
     * so that onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo
                && (trackInfoView != null)) {
                TextView textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null)
                        && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(com.prilezo.gujarati.R.string.track_has_no_title));
                    }
                }

                View titleView;
                titleView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.artist_heading);
                View titleUnderline =
                    trackInfoView.findViewById(com.prilezo.gujarati.R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.artist_text);

                if ((trackInfoArtist != null)
                    && (trackInfoArtist.length() > 0)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                titleView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.album_heading);
                titleUnderline =
                    trackInfoView.findViewById(com.prilezo.gujarati.R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.album_text);

                if ((trackInfoAlbum != null)
                    && (trackInfoAlbum.length() > 0)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                titleView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.year_heading);
                titleUnderline =
                    trackInfoView.findViewById(com.prilezo.gujarati.R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.year_text);

                if ((trackInfoYear != null)
                    && (trackInfoYear.length() > 0)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                titleView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.shoutcast_heading);
                titleUnderline =
                    trackInfoView.findViewById(com.prilezo.gujarati.R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.shoutcast_text);

                if ((trackInfoShoutcast != null)
                    && (trackInfoShoutcast.length() > 0)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                titleView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.description_heading);
                titleUnderline =
                    trackInfoView.findViewById(com.prilezo.gujarati.R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.description_text);

                if ((trackInfoDescription != null)
                    && (trackInfoDescription.length() > 0)) {
                    if (titleView != null) {
                        titleView.setVisibility(View.VISIBLE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.prilezo.gujarati.R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted, so it runs after this method returns and
                            // the description text has been set.
                            scrollView.post(new ScrollToPositionTask59873(this,
                                            scrollView));
                        }
                    }
                }
                else {
                    if (titleView != null) {
                        titleView.setVisibility(View.GONE);
                    }
                    if (titleUnderline != null) {
                        titleUnderline.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == DIALOG_TRACK_INFO_RETRIEVAL) {
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamMetadataCallback callback = new StreamMetadataCallback(this, item);
                    InfoFetchTask infoFetchTask = (new InfoFetchTask(callback));
                    
                    trackInfoTask = infoFetchTask;

                    String uri = item.getUri();
                    infoFetchTask.execute(uri);
                }
                else {
                    trackInfoItem = item;
                    TrackInfoMetadataCallback59873 callback = new TrackInfoMetadataCallback59873(this, item);

                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;

                        try {
                            String filename = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder "tracks" with file "a.mp3" opens "tracks/a.mp3",
                            // while an empty or missing folder opens "a.mp3".
                            String path = (playlist != null) ? playlist.getFolder() : null;

                            String pathToUse = filename;

                            if ((path != null)
                                && !"".equals(path)) {
                                pathToUse = path + "/" + filename;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(pathToUse);
                            metadataTask.execute(fd);
                        }
                        catch (IOException exception) {
                            // If the asset cannot be opened, the pending item and task are
                            // cleared. The error task is posted rather than run here, so it runs
                            // after dialog preparation has finished.
                            exception.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask59873(this, item));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;

                        String uri = item.getUri();
                        remoteTask.execute(uri);
                    }
                }
            }
            else {
                // With no stored item there is nothing to fetch, so a posted task reports the
                // failure.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoTask59873(this));
                }
                Analytics.logEvent("Audio",
                                   "Show Track Info",
                                   "Error (AudioItem null)");
            }
        }
        else if (id == DIALOG_WAIT) {
            DialogFactory.prepareDialog(dialog);
        }
    } // onPrepareDialog

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * is shown, so changes made with the on-screen mode boxes are reflected there.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Set the check on the current shuffle mode
        MenuItem item = menu.findItem(com.prilezo.gujarati.R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleSubMenu = item.getSubMenu();
            if (shuffleSubMenu != null) {
                item =
                    shuffleSubMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                                            ? com.prilezo.gujarati.R.id.shuffle_mode_off
                                            : com.prilezo.gujarati.R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Set the check on the current repeat mode
        item = menu.findItem(com.prilezo.gujarati.R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatSubMenu = item.getSubMenu();
            if (repeatSubMenu != null) {
                // Work out which item to select
                int selectedId;

                switch (getRepeatMode()) {
                    case OFF:
                        selectedId =
                            com.prilezo.gujarati.R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        selectedId =
                            com.prilezo.gujarati.R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        selectedId =
                            com.prilezo.gujarati.R.id.repeat_mode_all;
                        break;

                    default:
                        selectedId =
                            com.prilezo.gujarati.R.id.repeat_mode_off;
                        break;
                }

                item =
                    repeatSubMenu.findItem(selectedId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    } // onPrepareOptionsMenu

    /**
     * The lifecycle helper is told about a restart only for expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
        }
    }

    /**
     * Only stores the list state. onResume applies it and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        savedListState = savedInstanceState.getParcelable("listState");
    } // onRestoreInstanceState

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the scroll position
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    } // onResume

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The track-info item is
     * written only when non-null, so a restore otherwise finds null for it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The dialog's scroll offset is read and written only while the dialog is showing.
        // Otherwise the key is left out and onCreate restores 0.
        if (showingTrackInfo
            && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(com.prilezo.gujarati.R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLLY_KEY,
                                trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY,
                            refreshing);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);

        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
    } // onSaveInstanceState

    @Override
    protected void onStart() {
        // Binds the audio service once and registers the four receivers; the null checks keep
        // them from being registered twice. Then the seek bar is refreshed. onStop releases all of
        // these, so broadcasts are handled only while the activity is started.
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), folderId);

        playerType = PodcastPreferences.getPlayerType(this);

        // The bind intent also carries the START action and the player type. The cache service is
        // bound in the same step, so both connections share the serviceBoundFlag guard that onStop
        // uses.
        if (!serviceBoundFlag && !serviceStarted) {
            serviceStarted = true;

            Intent playerIntent = new Intent("com.prilezo.gujarati.audio.action.START",
                                             null,
                                             this,
                                             AudioService.class);
            playerIntent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE",
                                  PLAYER_PLAY);

            bindService(playerIntent,
                        audioConnection,
                        Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for state changed events
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.prilezo.gujarati.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio59873$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Audio59873$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.prilezo.gujarati.Audio59873.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio59873$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        // Listen for tracks downloaded to be played
        if (audioCacheServiceReceiver == null) {
            IntentFilter audioCacheServiceIntentFilter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
            audioCacheServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // This receiver takes no constructor argument. Its audio field is set before
            // registration, so onReceive never sees it null.
            audioCacheServiceReceiver = new Audio59873$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.audio = this;
            registerReceiver(audioCacheServiceReceiver, audioCacheServiceIntentFilter);
        }

        // Refreshes the seek bar, since playback may have changed while the screen was stopped and
        // its receivers were unregistered.
        updateSeekBar();

        Analytics.startSession(this, "Audio");
    } // onStart

    /**
     * Saves an expandable playlist, cancels the cache task, unbinds both services, unregisters all
     * four receivers and drops the cached views. The next onStart then binds, registers and looks
     * up everything again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // No save is requested while the manager is already saving or expanding. An expansion here
        // was started with SAVE_AFTER_EXPANDING, so the manager writes the file itself.
        if (playlistExpandable
            && !Audio59873_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Let go of the service
        if (serviceBoundFlag) {
            // Both connections are unbound only when serviceBoundFlag is set. serviceStarted is
            // reset so the next onStart binds again.
            unbindService(audioConnection);
            unbindService(cacheConnection);
            serviceBoundFlag = false;

            serviceStarted = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cleared so that updateSeekBar and setTrackTitle look the views up afresh after the next
        // start.
        trackTitleView = null;
        seekBar = null;

        // Also clears refreshing, so a stopped screen keeps no pending spinner request.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);

        Analytics.endSession(this);
    } // onStop

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    } // onUserLeaveHint
} // Audio59873
