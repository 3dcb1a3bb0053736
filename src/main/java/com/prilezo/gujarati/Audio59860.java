/*
 * Shows a list of audio tracks and drives playback through a bound AudioService, with downloads
 * and cache state handled by a bound AudioCacheService. onCreate either asks
 * Audio59860_PlaylistManager to load a saved playlist or builds one from resource arrays, and the
 * manager's broadcasts later swap the playlist in, hand it to the service and redraw the list.
 * onStart binds both services and registers four receivers; onStop saves, unbinds and unregisters
 * them. The receivers and the static helpers work on this activity's package-private fields,
 * chiefly playlist, audioService, seekBar and timeCurrent. Shuffle and repeat modes live in shared
 * preferences and are pushed to both the local and the service playlist.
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
import android.content.res.Resources;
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

public class Audio59860 extends SherlockListActivity implements View.OnClickListener {
  static private boolean sShowInfoEnabled = true; 
  /**
   * Found on first use and kept; updatePlayPauseButtons toggles it against pauseButton.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Each receiver is created and registered in onStart only while its field is null, and
   * unregistered and nulled in onStop, so a non-null field means the receiver is registered.
   */
  private Audio59860$AudioServiceReceiver audioServiceReceiver;
  private Audio59860$SetRingtoneReceiver setRingtoneReceiver;
  private Audio59860$PlaylistManagerReceiver playlistManagerReceiver;
  private Audio59860$AudioCacheServiceReceiver audioCacheServiceReceiver;
  private TextView trackTitle;
  /**
   * Found lazily by setCurrentTime; startBlinking does nothing until it is set, and onStop does
   * not clear it.
   */
  TextView timeCurrent;
  private TextView timeTotal;
  private ImageView backgroundImage;
  
  /**
   * Mirrors the last text passed to setTrackTitle, even when the title view is missing. It is
   * saved under StatusText, and the service receiver compares it with the no-track text to decide
   * whether to clear the title.
   */
  String statusText;
  private static HomeAsUpChecker sHelper = new HomeAsUpChecker();
  /**
   * -1 means not read yet; onCreate fills it from ActivityUtils, and it then selects the theme and
   * the app name used in the share text.
   */
  int themeIndex = -1;
  
  private PlayerType playerType = PlayerType.STREAM;
  
  /**
   * Created on first use by showToast and then reused for every message.
   */
  private Toast statusToast = null;
  /** 
   * True if service is bound. 
   */
  boolean serviceBound = false;
  /** 
   * True if we attempted to bind service. 
   */
  private boolean bindRequested = false;
  /**
   * The one running cache status task, if any; startCacheStatusTask cancels it before starting
   * another, and onStop cancels it.
   */
  private CacheStatusTask loadTask;
  /**
   * These five flags are set here and not changed elsewhere in this class; they gate the context
   * menu entries and the share action.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  
  boolean keepPlaylistOnStop = false;
  boolean cacheServiceBound;
  
  /**
   * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
   */
  private final static int DIALOG_COMMON = 0;
  private final static int DIALOG_TRACK_INFO = 2;
  private final static int DIALOG_TRACK_INFO_PROGRESS = 3;
  
  /**
   * Context menu group ids; each item's own id is the list row position, so onContextItemSelected
   * reads the action from the group and the row from the id. Groups 11 to 19 are matched by number
   * there.
   */
  private final static int MENU_RINGTONE = 1;
  private final static int MENU_NOTIFICATION_SOUND = 2;
  private final static int MENU_ALARM_SOUND = 3;
  private final static int MENU_SHARE = 4;
  private final static int MENU_TRACK_INFO = 6;
  
  /**
   * Posts the track info error and failure toasts from onPrepareDialog, so they are not shown
   * while the dialog is being prepared.
   */
  private final Handler uiHandler = new Handler();
  
  /** 
   * If true, we should attempt an initial sync with the service. 
   */
  boolean needsInitialSync;

  private boolean retainingInstance;
  
  /**
   * Parcelable wrapper for the ListView's state.
   */
  private Parcelable savedListState;
  /**
   * Allows the refresh button to show an indeterminate progress indicator when 
   * a background operation is occurring.
   */
  private MenuItem refreshMenuItem;
  /**
   * If we need to tell the action bar that a refresh has begun,
   * but the action bar is not available.
   */
  private boolean progressPending;
  /**
   * True if we need to add a refresh action to the action bar.
   */
  private boolean needRefreshAction;
  
  /**
   * True if the playlist can be expanded.
   */
  private boolean playlistExpandable;

  /** 
   * The local playlist. 
   */
  Playlist playlist;

  /**
   * Added to a list position to get a playlist index in the context menu and item click handlers;
   * nothing in this class assigns it, so it keeps its default of 0.
   */
  private int playlistOffset;
  /**
   * Display rotation recorded at the end of onCreate; it stays -1 when no display is returned.
   */
  private int lastRotation = -1;
  
  /** 
   * Handles connecting to, and disconnecting from, the media player service.
   */
  private ServiceConnection audioServiceConnection = new AudioServiceConnection59860(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnection59860(this);
  /**
   * Null until the service connection fills it and again after onDestroy; its uses here are
   * guarded by a null check or by isPlaylistActive.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;


  /** 
   * Shows the position of the currently playing track. 
   */
  SeekBar seekBar;
  /**
   * Started and stopped from the service broadcasts through the static helpers.
   * startBlinking only starts it once timeCurrent has been looked up.
   */
  PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkRunnable59860(this));
  /**
   * Posted on the seek bar one second after each updateSeekBar call that finds the service
   * playing.
   */
  Runnable positionUpdater = new PositionRunnable(this);
  boolean showingTrackInfo;
  PendingTask pendingLoader;

  /**
   * The item whose info is being fetched. A non-null value is saved under GettingTrackInfo, and on
   * restore it marks the progress dialog as showing, so onPrepareDialog can start the fetch again.
   */
  AudioItem pendingTrackInfoItem;
  TrackInfoTask trackInfoTask;
  /**
   * Shown by onPrepareDialog and kept across recreation through the instance state; a null or
   * empty value hides its section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Inflated by onCreateDialog for the track info dialog; onPrepareDialog fills it and
   * onSaveInstanceState reads its scroll position.
   */
  private View trackInfoView;
  /**
   * Scroll offset of the info dialog's scroll view, saved only while the dialog shows and restored
   * with a default of 0.
   */
  int trackInfoScrollY;

  /** 
   * Builds the "now playing" string that is displayed in the context menu of 
   * the track list. 
   */
  private String buildNowPlayingText(AudioItem selectedItem) {
    // Builds "title (album, artist, year)" from only the parts present, with commas between them
    // and the brackets left out when none is present. For example, title T with artist R and year
    // Y gives "T (R, Y)", and title T alone gives "T".
    String nowPlaying = "";
    if (selectedItem != null) {
      String title = selectedItem.getTitle();
      if (title != null && title.length() > 0) {
        nowPlaying = title;
        String album = selectedItem.getAlbum();
        String artist = selectedItem.getArtist();
        String year = selectedItem.getYear();
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);
        if (hasAlbum || hasArtist || hasYear) {
          nowPlaying += " (";
          if (hasAlbum) {
            nowPlaying += album;
            if (hasArtist) nowPlaying += (", " + artist);
            if (hasYear)   nowPlaying += (", " + year);
          }
          else if (hasArtist) {
            nowPlaying += (artist);
            if (hasYear) nowPlaying += (", " + year);
          }
          else if (hasYear) {
            nowPlaying += year;
          }
          nowPlaying += ")";
        }
        // Items that share their URI have it appended after a space.
        if (selectedItem.shouldShareUri()) {
          if (nowPlaying.length() > 0) nowPlaying += " ";
          nowPlaying += selectedItem.getUri();
        }
      }
      else {
        // Without a title the URI stands alone, or the text stays empty; a null item also gives
        // empty text, and every result is wrapped by the listening_to string.
        String url = selectedItem.getUri();
        if (url != null && url.length() > 0) 
          nowPlaying = selectedItem.getUri();
      }
    } // selectedItem != null
    return getString(R.string.listening_to, nowPlaying);
  }

  /** 
   * Sets the currently selected AudioItem as the ringtone, notification sound, 
   * or alarm sound. 
   */
  private void setRingtone(int position, int ringtoneType) {
    // The checks run in order: mounted external storage, a playlist, a valid index, a track that
    // is not a live stream and, for ringtones only, isPhoneIdle. The first failure shows a long
    // toast naming the problem, and the service is started only when all of them pass.
    String mediaStorageState = Environment.getExternalStorageState();
    boolean mediaMounted = (Environment.MEDIA_MOUNTED.equals(mediaStorageState));
    if (mediaMounted) {
      if (playlist != null) {
        // get the selected AudioItem
        AudioItem selectedItem = null;
        if (playlist.isValidIndex(position)) selectedItem = playlist.getItem(position);
        if (selectedItem != null) {
          // don't permit live streams 
          if (selectedItem.getTrackType().isLiveStream()) {
            // The label lookup accepts only the ringtone, notification and alarm types and throws
            // for any other; the three menu groups that call this method pass only those.
            String toastText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
            Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
          }
          // don't permit setting a ringtone on devices without telephony
          else if (
              isPhoneIdle()==false && ringtoneType==RingtoneManager.TYPE_RINGTONE) {
            // isPhoneIdle is false only when a TelephonyManager exists and reports no phone type,
            // so ringtones are refused on such devices while notification and alarm sounds still
            // go ahead.
            String toastText = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
          }
          else {
            // The service gets the item, the playlist folder and the type; RINGTONE_SET and ERROR
            // broadcasts go to the ringtone receiver.
            Intent ringtoneIntent = new Intent(Audio59860.this, SetRingtoneService.class);
            ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", (Parcelable) selectedItem);
            ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            ringtoneIntent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(ringtoneIntent);
          }
        }
        else {
          String toastText = getString(R.string.error_could_not_get_selected_item);
          Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
        }
      }
      else {
        String toastText = getString(R.string.error_no_playlist);
        Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
      }
    }
    else {
      String toastText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType));
      Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
    }
  }
  
  /** 
   * Tells the list view that the playlist has changed. 
   */
  private void updateListView(ListView listView) {
    if (listView != null) {
      // get list adapter, or, create it, if necessary
      if (getListAdapter()==null) {
          // The adapter is created once; on later calls the existing one is given the new playlist
          // instead of being replaced.
          PlaylistAdapter adapter = 
            new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59860);

        setListAdapter(adapter);
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) adapter.setPlaylist(playlist);
      }
      // Restores the scroll position written by saveListState: row listIndex is placed listTop
      // pixels from the top, or the first row is placed at 0 when nothing was saved.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      
      // onCreate sets needsInitialSync only when there is no saved state, and this block runs once
      // both the playlist and the service exist. Track 0 is played when the service was asked to
      // start, or when it is paused on a different playlist. The flag is then cleared, so later
      // list updates do not replay.
      if (needsInitialSync && playlist!=null && audioService!=null) {
        boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStartRequested() || 
            (audioService.isPaused() && isSamePlaylist==false)) {
          playTrack(0);
        }
        needsInitialSync = false;
      }
      // The rows' cache states follow the playlist just bound.
      startCacheStatusTask();
    }
  }

  /** 
   * Sets the shuffle indicator to the appropriate icon. 
   */
  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    // The indicator view is looked up on every call and skipped when the layout lacks it; any mode
    // other than SHUFFLE shows the off icon.
    ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
      }
    }
  }
  
  /** 
   * Sets the playlist mode and provides feedback to the user. 
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      // Switching to SHUFFLE reshuffles the local playlist each time; switching to SEQUENTIAL only
      // sets the mode here.
      if (playlistMode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    // The service may hold a different playlist object, so it gets the same mode separately. Its
    // playlist is shuffled only when there is no local playlist or isSameOrder reports a different
    // order.
    final Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
    if (audioServicePlaylist != null) {
      audioServicePlaylist.setPlaylistMode(playlistMode);
      if (playlistMode==PlaylistMode.SHUFFLE && (playlist==null || audioServicePlaylist.isSameOrder(playlist)==false)) {
        // only shuffle the playlist if necessary
        audioServicePlaylist.shuffle();
      }
    }
    // update the indicator
    updateShuffleIndicator(playlistMode);
    // save the playlist mode so we know how it was last set
    SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Stored as the enum name, which getPlaylistMode parses back with valueOf; commit writes
        // it before the toast is shown.
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    // show toast to provide feedback
    if (message!=null && message.length()>0) showToast(message);
  }

  /** 
   * Sets the repeat indicator to the appropriate icon. 
   */
  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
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
      }
    }
  }

  /** 
   * Sets the repeat mode and provides feedback to the user. 
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // The service and the local playlist are set separately because they may be different objects.
    // The mode is then saved under REPEAT_MODE as its enum name for getRepeatMode.
    if (audioService!=null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist!=null) {
      playlist.setRepeatMode(repeatMode);
    }
    // update the indicator
    updateRepeatIndicator(repeatMode);
    // save the repeat mode so we know how it was last set
    SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    // show toast to provide feedback
    if (message!=null && message.length()>0) showToast(message);
  }
  
  private void showToast(String message) {
    // Null or empty messages show nothing; the options menu handlers pass null to change a mode
    // without a toast.
    if (message!=null && message.length()>0) {
      // keep reusing the same toast object, otherwise multiple overlapping messages are displayed 
      if (statusToast == null) {
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (statusToast != null) {
        statusToast.setText(message);
        statusToast.show();
      }
    }
  }

  /** 
   * Controls the visibility of the play and pause buttons. 
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    // The pause button shows only while this screen's own playlist is playing; otherwise play
    // shows, so exactly one of the two is visible when both exist. For example, isPlaying true
    // while another playlist is active still shows play.
    boolean showPause = (isPlaying && isPlaylistActive());
    if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
      if (showPause) playButton.setVisibility(View.GONE);
      else playButton.setVisibility(View.VISIBLE);
    }
    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
      if (showPause) pauseButton.setVisibility(View.VISIBLE);
      else pauseButton.setVisibility(View.GONE);
    }
  }
  
  /** 
   * Sends a command to the media player service to play the specified track. 
   */
  void playTrack(int trackIndex) {
    
    // update the playlist
    if (playlist!=null) playlist.setCurrentIndex(trackIndex);
    
    // getListAdapter must already be set, which updateListView does. The local current index is
    // moved first, so it changes even when no command is sent because the item or the service is
    // missing.
    AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
    if (item!=null && audioService!=null) {
      // The service is handed this playlist before the play command, so the TRACK_INDEX extra and
      // the service's playlist describe the same list.
      audioService.setPlaylist(playlist);
      audioService.notifyPlaylistChanged();
      audioService.setContinuePlaying(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      
      intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      
      // look up the track title view again
      trackTitle = null;

      // connect to the service
      if (serviceBound==false) {
        // bindRequested is set before binding so onStart does not bind a second time while the
        // connection is pending; when the service is already bound, the seek bar is refreshed at
        // once.
        bindRequested = true;
        bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      else updateSeekBar();
    }
  }
  
  private void setTotalTime(String totalTime) {
    // The view is found on first use and kept in the field; a layout without it makes the call do
    // nothing.
    if (timeTotal==null) timeTotal = (TextView) findViewById(R.id.time_total);
    if (timeTotal != null) timeTotal.setText(totalTime);
  }
  
  /**
   * Maps the three RingtoneManager types to their labels; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeLabel(int ringtoneType) {
    String label;
    switch (ringtoneType) {
    case RingtoneManager.TYPE_RINGTONE:
      label = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      label = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      label = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return label;
  }

  private void setCurrentTime(String currentTime) {
    // Looking up timeCurrent here is also what lets startBlinking run.
    if (timeCurrent==null) timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null) timeCurrent.setText(currentTime);
  }
  
  final void setTrackTitle(String trackTitle) {
    // statusText is written before the view lookup, so the text survives in the saved state even
    // when the view is absent.
    statusText = trackTitle;
    if (this.trackTitle==null) this.trackTitle = (TextView) findViewById(R.id.track_title);
    if (this.trackTitle != null) this.trackTitle.setText(trackTitle);
  }
  
  /** 
   * Expands the playlist, if possible. 
   */
  final void expandPlaylist() {
    
    // The built playlist skeleton is stored with setCurrentPlaylist before the service is started,
    // and the resource array ids, the file name and the save flag travel as extras.
    Context context = getApplicationContext();
    Intent intent = new Intent("com.prilezo.gujarati.Audio59860.PlaylistManager.action.EXPAND", null, context, Audio59860_PlaylistManager.class);

    // build the playlist
    Playlist playlist = new PlaylistExpander(this)
      .setPath("Audio59860/playlist_456958_492409_59860")
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(getRepeatMode())
      .setOwnerClassName(getClass().getName())
      .build();
    
    if (playlist != null) {
      
      // set the current playlist, and pass the remaining parameters to the
      // service
      Audio59860_PlaylistManager.setCurrentPlaylist(playlist);
      
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID",        R.array.Audio59860_track_files);
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID",       R.array.Audio59860_track_titles);
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59860_track_descriptions);
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID",  R.array.Audio59860_track_types);
  
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",            "Audio59860_playlist.json");
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      
      // The indicator stays until a PLAYLIST_EXPANDED broadcast or an ERROR with status
      // ERROR_EXPANDING makes the playlist receiver call hideRefreshProgress, or until onStop
      // hides it.
      showRefreshProgress();
    }
    else {
      // When nothing is built the refresh is dropped: a toast shows and the list is rebound to the
      // current playlist.
      String toastText = getString(R.string.unable_to_expand_playlist);
      Toast.makeText(Audio59860.this, toastText, Toast.LENGTH_LONG).show();
      // update the list anyway
      updateListView(getListView());
    }
  }
  
  /** 
   * Returns the current repeat mode preference from SharedPreferences. 
   */
  final RepeatMode getRepeatMode() {
    // When preferences are available, the stored name (OFF by default) is parsed with valueOf,
    // which throws for a name that is not a RepeatMode constant. The playlist, service and OFF
    // fallbacks apply only when getSharedPreferences returns null.
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeName);
    }
    if (repeatMode == null) {
      if      (playlist != null)     repeatMode = playlist.getRepeatMode();
      else if (audioService != null) repeatMode = audioService.getRepeatMode();
      else                           repeatMode = RepeatMode.OFF;
    }
    return repeatMode;
  }

  /** 
   * Returns the current playlist mode preference from SharedPreferences. 
   */
  final PlaylistMode getPlaylistMode() {
    // Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
    PlaylistMode playlistMode = null;
    SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      String playlistModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
      playlistMode = PlaylistMode.valueOf(playlistModeName);
    }
    if (playlistMode == null) {
      if      (playlist != null)     playlistMode = playlist.getPlaylistMode();
      else if (audioService != null) playlistMode = audioService.getPlaylistMode();
      else                           playlistMode = PlaylistMode.SEQUENTIAL;
    }
    return playlistMode;
  }

  /** 
   * Saves the scroll position of the list so it can be returned to when the
   * user returns to this activity. 
   */
  private void saveListState() {

    // get current ListView state
    int listIndex = getListView().getFirstVisiblePosition();
    // The first visible row and its top edge are saved; a row scrolled 12 pixels above the list
    // gives listTop -12, which setSelectionFromTop in updateListView restores. With no child row
    // the offset is 0.
    View v = getListView().getChildAt(0);
    int listTop  = (v==null) ? 0 : v.getTop();
    
    // save shared preferences
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop",  listTop);
        if (playlist != null) {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /** 
   * Returns true if the current playlist is the active playlist. 
   */
  final boolean isPlaylistActive() {
    // True only when a service is connected and isSamePlaylist matches the local playlist to the
    // service's; a null service or null playlist gives false.
    return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /** 
   * Returns true if the device has a telephony radio, or if the telephony
   * service is not available. 
   */
  private boolean isPhoneIdle() {
    // Returns true when there is no TelephonyManager or when it reports any phone type other than
    // PHONE_TYPE_NONE. Only a device reporting no phone type gives false.
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * The share text comes from the first source that has one: the service's now-playing text
   * (unless it is the no-track text) plus the current item's URI when that should be shared; else
   * the local playlist's current item; else a generic line with the app name.
   */
  private Intent createShareIntent() {
    String shareText = "";
    // there is an active service, so determine if a track is loaded, playing,
    // or paused
    if (audioService != null && audioService.hasCurrentTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track))==false) {
        shareText = getString(R.string.listening_to, title);
      }
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null && currentItem.shouldShareUri()) {
        if (shareText.length() > 0) shareText += " ";
        shareText += currentItem.getUri();
      }
    }
    // there is no active service, so just use the selected item
    else if      (playlist != null && playlist.getCurrentIndex() != -1) {
      AudioItem selectedItem = playlist.getCurrentItem();
      shareText = buildNowPlayingText(selectedItem);
    }
    // if there is no track selected then fall back to a generic text
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
    }
    // create the intent
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    return shareIntent;
  }

  /** 
   * Shows an indeterminate progress indicator in the action bar and sets the 
   * pending flag if the refresh action is not available yet. 
   */
  private void showRefreshProgress() {
    // Before onCreateOptionsMenu has created the refresh item, the request is remembered in
    // progressPending, which onCreateOptionsMenu replays and the instance state keeps across
    // recreation.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }
  /**
   * Removes the indeterminate progress indicator from the action bar. 
   */
  final void hideRefreshProgress() {
    // Also clears a pending request, so progress asked for before the menu existed is dropped.
    if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
    progressPending = false;
  }
  /** 
   * Updates the position and time of the SeekBar based on the current
   * playlist.
   */
  final void updateSeekBar() {

    // The seek bar is looked up again on every call. It is enabled only when a connected service
    // holds this screen's playlist, and disabled otherwise.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null && audioService != null && isPlaylistActive()) {
      seekBar.setEnabled(true);
      if (audioService.hasCurrentTrack()) {
        seekBar.setMax(audioService.getDuration());
        // show the track title if the title view is not set yet
        if (trackTitle == null) setTrackTitle(audioService.getNowPlayingText());
        // update the counters
        int currentPosition = audioService.getPosition();
        // A position of -1 is treated as unknown and shown as 0 and 0:00; a duration of -1
        // likewise shows a total of 0:00.
        if (currentPosition != -1) {
          seekBar.setProgress(currentPosition);
          setCurrentTime(TimeFormatter.format(currentPosition));
        }
        else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int totalDuration = audioService.getDuration();
        if (totalDuration != -1) setTotalTime(TimeFormatter.format(totalDuration));
        else setTotalTime("0:00");
        // positionUpdater is posted one second later and only while playing, so a paused track
        // leaves the bar where it is.
        if (audioService.isPlaying()) {
          seekBar.postDelayed(positionUpdater, 1000);
        }
      }
      else {
        seekBar.setProgress(0);
      }
      // A new listener is attached on every call, and the play and pause buttons are synced to the
      // service state.
      seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
      updatePlayPauseButtons(audioService.isPlaying());
    }
    else {
      if (seekBar != null) seekBar.setEnabled(false);
    }
  }

  /**
   * The playlist is stored with setCurrentPlaylist before the SAVE request starts, the same
   * handoff expandPlaylist uses; the playlist receiver ignores PLAYLIST_SAVED broadcasts.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.prilezo.gujarati.Audio59860.PlaylistManager.action.SAVE", null, this, Audio59860_PlaylistManager.class);
    intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME",            "Audio59860_playlist.json");
    Audio59860_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /** 
   * Refreshes the list view of the given activity. 
   */
  static void refreshListView(Audio59860 activity, ListView listView) {
    // The receivers are separate classes, so these package-private static wrappers let them reach
    // this activity's private members.
    activity.updateListView(listView);
  }

  /**
   * Starts a new cache status pass over the playlist; a running one is cancelled first.
   */
  void startCacheStatusTask() {
    // cancel(true) allows the old pass to be interrupted, and only the newest pass is kept in
    // loadTask for onStop to cancel.
    if (loadTask!=null) loadTask.cancel(true);
    loadTask = new CacheStatusTask();
    loadTask.activity = this;
    loadTask.execute();
  }

  /** 
   * Returns true if the given url has been cached to a file. 
   */
  static boolean isCachedFile(Audio59860 activity, String url) {
    // False without a cache service or a non-empty URL; otherwise true when a file exists at the
    // path the cache service gives for that URL.
    return activity.audioCacheService != null && url != null && url.length() > 0 
        && new File(activity.audioCacheService.getPath(url)).exists();
  }

  /** 
   * Hands the given playlist to the service, keeping the service's current 
   * track and state where the playlists match. 
   */
  static void syncServicePlaylist(Audio59860 activity, Playlist newPlaylist) {
    // Nothing happens without a service or a new playlist. When the service's playlist is not the
    // activity's current object and isSamePlaylist says it is a different list, the method returns
    // without handing anything over.
    if (activity.audioService != null && newPlaylist != null) {
      final Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.resetCache();
        if (servicePlaylist.isSameInstance(activity.playlist)==false) {
          if (servicePlaylist.isSamePlaylist(newPlaylist)==false) return;
          // The service's current index is kept when its item matches the service's current item.
          // Otherwise the current item is searched for in the new playlist, first by equality and
          // then by URI, and -1 is used when there is no current item. For example, a playing
          // track that moved from index 3 to index 4 gets index 4.
          int newCurrentIndex = servicePlaylist.getCurrentIndex();
          if (newCurrentIndex == -1 || AudioItem.isSameTrack(
            servicePlaylist.getItem(newCurrentIndex), activity.audioService.getCurrentItem())==false) {
            AudioItem item = activity.audioService.getCurrentItem();
            if (item != null) {
              newCurrentIndex = newPlaylist.indexOf(item);
              if (newCurrentIndex == -1) newCurrentIndex = newPlaylist.indexOfUri(item.getUri());
            }
            else {
              newCurrentIndex = -1;
            }
          }
          // An index outside the new playlist, including -1, leaves the new playlist's current
          // index unchanged.
          if (newPlaylist.isValidIndex(newCurrentIndex)) 
            newPlaylist.setCurrentIndex(newCurrentIndex);
        }
        // The playback state is copied whenever the service had a playlist; with no service
        // playlist, the new one is handed over without this matching.
        newPlaylist.setPlaybackState(activity.audioService.getState());
      }
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.notifyPlaylistChanged();
    }
  }

  static void setPlayPauseState(Audio59860 activity, boolean isPlaying) {
    activity.updatePlayPauseButtons(isPlaying);
  }

  static void showCurrentTime(Audio59860 activity, String currentTime) {
    activity.setCurrentTime(currentTime);
  }

  static void startBlinking(Audio59860 activity) {
    // Needs timeCurrent, so until setCurrentTime has found that view the timer is not started; the
    // view is made visible as blinking starts.
    if (activity.blinkTimer != null && activity.timeCurrent != null) {
      activity.blinkTimer.start();
      activity.timeCurrent.setVisibility(View.VISIBLE);
    }
  }

  static void resetSeekBar(Audio59860 activity) {
    // The seek bar is looked up when the field is null, then reset together with the time text.
    if (activity.seekBar==null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    if (activity.seekBar != null) activity.seekBar.setProgress(0);
    activity.setCurrentTime("0:00");
  }

  static void stopBlinking(Audio59860 activity) {
    // The time is made visible after the timer stops, whatever state the blinking left it in.
    if (activity.blinkTimer != null) activity.blinkTimer.stop();
    if (activity.timeCurrent != null) activity.timeCurrent.setVisibility(View.VISIBLE);
  }

  static void refreshIndicators(Audio59860 activity) {
    // Both indicators are read from preferences, not from the playlist objects.
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio59860 activity) {
    activity.playTrack(0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }
  
  @Override
  public void onBackPressed() {
    // LifecycleHelper runs before the default back handling finishes the activity.
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v!=null) {
      int id = v.getId();
      if (id == R.id.play) {
        // Play needs a connected service; the playlist's current index is sent, or 0 when there is
        // no playlist, together with player type 0.
        if (audioService!=null) {
          // service must be connected in order to play
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int trackIndex = (playlist!=null) ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
          startService(intent);
          Analytics.trackEvent("Audio", "Play", "Audio59860");
        }
      }
      else if (id == R.id.pause) {
        if (audioService!=null) {
          Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } // R.id.pause
      else if (id == R.id.stop) {
        if (audioService!=null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
      } // R.id.stop
      else if (id == R.id.prev) {
        // With this playlist active, previous and next go to the service. Otherwise only the local
        // playlist moves and the rows are redrawn; without a playlist a toast shows.
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
          startService(intent);
        }
        // move the local playlist back
        else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter la = (BaseAdapter) getListAdapter();
          if (la != null) la.notifyDataSetChanged();
        }
        else {
          Toast.makeText(Audio59860.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } // R.id.prev
      else if (id == R.id.next) {
        if (isPlaylistActive()) {
          Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        }
        // advance the local playlist
        else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter la = (BaseAdapter) getListAdapter();
          if (la != null) la.notifyDataSetChanged();
        }
        else {
          Toast.makeText(Audio59860.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } // R.id.next
      else if (id == R.id.indicator_shuffle_box) {
        PlaylistMode playlistMode = getPlaylistMode();
        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
        if (playlistMode == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } // R.id.indicator_shuffle_box
      else if (id == R.id.indicator_repeat_box) {
        RepeatMode repeatMode = getRepeatMode();
        // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming the new
        // mode.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); 
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      } // R.id.indicator_repeat_box
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    // The item id is the list row that onCreateContextMenu stored, and an id of -1 goes to the
    // superclass. Adding playlistOffset turns the row into a playlist index; any group not listed
    // below is passed to the superclass too.
    int menuIndex = item.getItemId();
    if (menuIndex != -1) {
      handled = true;
      menuIndex += playlistOffset;
      switch (item.getGroupId()) {
        case MENU_RINGTONE:
          if (ringtoneEnabled) setRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case MENU_NOTIFICATION_SOUND:
          if (notificationSoundEnabled) setRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case MENU_ALARM_SOUND:
          if (alarmSoundEnabled) setRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
          break;
        case MENU_SHARE:
          Intent shareIntent = null;
          if (shareEnabled) {
            if (playlist != null) {
              AudioItem selectedItem = playlist.getItem(menuIndex);
              if (selectedItem != null) {
                String nowPlaying = buildNowPlayingText(selectedItem);
                if (nowPlaying!=null && nowPlaying.length()==0) {
                  nowPlaying = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
              }
              else {
                Toast.makeText(Audio59860.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(Audio59860.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            // The share chooser opens only when an item was found; otherwise a toast was shown
            // instead.
            if (shareIntent != null) startActivity(shareIntent);
          }
          break;
        case MENU_TRACK_INFO:
          if (playlist != null) {
            AudioItem item1 = playlist.getItem(menuIndex);
            if (item1 != null) {
              // Both branches store the item and show the progress dialog; onPrepareDialog then
              // picks the fetch by track type.
              boolean liveMusic = item1.getTrackType().isLiveStream();
              if (liveMusic==false) {
                pendingTrackInfoItem = item1;
                showDialog(DIALOG_TRACK_INFO_PROGRESS);
              }
              else {
                pendingTrackInfoItem = item1;
                showDialog(DIALOG_TRACK_INFO_PROGRESS);
              }
            }
          }
          break;
        case 11: // start downloading file
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuIndex);
            if (selectedItem != null && 
                selectedItem.isDownloadable() && 
                selectedItem.getTrackType().isLiveStream()==false) {
              
              // With the cache service bound, the download is started directly. Otherwise the
              // service is started with the URI and AUTOPLAY true, and its DOWNLOADED broadcast
              // lets the cache receiver play the track if this playlist holds it.
              if (audioCacheService!=null) {
                audioCacheService.startDownload(selectedItem.getUri(), false, true);
              }
              else {
                Intent intent0 = new Intent(
                    "com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
  
                intent0.putExtra("com.prilezo.gujarati.extra.FROM_URI",  selectedItem.getUri());
                intent0.putExtra("com.prilezo.gujarati.extra.AUTOPLAY",  true);
                startService(intent0);
              }
  
              // track
              Analytics.trackEvent("Audio", "Play", "Audio59860");
            }
          }
          break;
        case 12: // start downloading file
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuIndex);
            if (selectedItem != null && 
                selectedItem.isDownloadable() && 
                selectedItem.getTrackType().isLiveStream()==false) {
              
              // The intent path sends AUTOPLAY false, so the cache receiver does not play the
              // finished download.
              if (audioCacheService!=null) {
                audioCacheService.startDownload(selectedItem.getUri(), false, false);
              }
              else {
                Intent intent0 = new Intent(
                    "com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
  
                intent0.putExtra("com.prilezo.gujarati.extra.FROM_URI", selectedItem.getUri());
                intent0.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
                startService(intent0);
              }
            }
          }
          break;
        case 13: // stop downloading file
          // Cancelling needs the bound cache service; without it nothing is sent.
          if (playlist != null && audioCacheService!=null) {
            AudioItem selectedItem = playlist.getItem(menuIndex);
            if (selectedItem != null) {
              audioCacheService.cancelDownload(selectedItem.getUri());
            }
          }
          break;
        case 14: // play file (context menu)
          playTrack(menuIndex);
          Analytics.trackEvent("Audio", "Play", "Audio59860");
          break;
        case 15: // play file (context menu)
          playTrack(menuIndex);
          Analytics.trackEvent("Audio", "Play", "Audio59860");
          break;
        case 16: // pause file (context menu)
          if (audioService!=null) {
            // don't send command if the selected item is not the current one
            if (playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
              audioService.notifyPlaylistChanged();
              audioService.setContinuePlaying(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          } // R.id.pause
          break;
        case 17: // stop file (context menu)
          if (audioService!=null) {
            // don't send command if the selected item is not the current one
            if (playlist!=null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
              audioService.notifyPlaylistChanged();
              audioService.setContinuePlaying(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          } // R.id.stop
          break;
        case 18: // restart file (context menu)
          if (audioService!=null && playlist!=null) {
            boolean needListRefresh = false;
            // When the row is the current track of the active playlist, the service seeks to 0. In
            // either case a bound cache service has the item's saved progress set to 0 and the
            // rows are redrawn. Without a cache service, a row that is not current changes
            // nothing.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
              audioService.notifyPlaylistChanged();
              audioService.setContinuePlaying(false);
              audioService.seekTo(0);
              if (audioCacheService!=null) {
                audioCacheService.setItemProgress(playlist.getItemKey(menuIndex), 0);
              }
              needListRefresh = true;
            } // R.id.restart
            else if (audioCacheService!=null) {
              audioCacheService.setItemProgress(playlist.getItemKey(menuIndex), 0);
              needListRefresh = true;
            }
            if (needListRefresh) {
              BaseAdapter a = (BaseAdapter) getListAdapter();
              if (a != null) a.notifyDataSetChanged();
            }
          }
          break;
        case 19: // delete file (context menu)
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(menuIndex);
            if (selectedItem != null) {
    
              if (audioCacheService!=null) {
                // Deletion goes to the bound service directly, or, when it is not bound, through a
                // DELETE intent carrying the URI.
                audioCacheService.deleteFile(selectedItem.getUri());
              }
              else {
                Intent intent0 = new Intent(
                    "com.prilezo.gujarati.AudioCache.action.DELETE", null, 
                    getApplicationContext(), AudioCacheService.class);
                intent0.putExtra("com.prilezo.gujarati.extra.FROM_URI", selectedItem.getUri());
                startService(intent0);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      } // switch (item.getGroupId())
    }
    // Any handled group returns true; only an id of -1 reaches the superclass at this point.
    return (handled) ? true : super.onContextItemSelected(item);
  }

  /** 
   * Called when the activity is first created. 
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // setContentView must come before the lookups below, since the controls stub, buttons and list
    // all come from that layout.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    // create the music controls view stub
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    // The controls layout is inflated into the stub and its title text is colored. A null
    // inflation result hides the stub, and the click listeners below attach only to views that
    // exist.
    if (stub!=null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(-1);
      View viewForStub = stub.inflate();
      if (viewForStub != null) {
        TextView tv = (TextView) viewForStub.findViewById(R.id.track_title);
        if (tv != null) {
          try {
            // An unparsable color leaves the default text color.
            int color0 = ColorParser.parseColor("#bebebe");
            tv.setTextColor(color0);
          }
          catch (IllegalArgumentException e) {
            // ignoring
          }
        } 
      }
      else {
        // hide the stub if the controls could not be inflated
        stub.setVisibility(View.GONE);
      }
    }
    
    if (playButton==null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton!=null) playButton.setOnClickListener(this);
    if (pauseButton==null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton!=null) pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton!=null) prevButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton!=null) nextButton.setOnClickListener(this);
    
    View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleIndicatorBox!=null) shuffleIndicatorBox.setOnClickListener(this);
    View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
    if (repeatIndicatorBox!=null) repeatIndicatorBox.setOnClickListener(this);
    
    Analytics.initialize(this);

    // apply theme
    if (themeIndex==-1) themeIndex = ActivityUtils.getThemeIndex(this);
    
    // themeIndex is read only while it is still -1, so a value already set is kept and applied to
    // the action bar.
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActivityUtils.setupActionBar(actionBar, false, sHelper.shouldUseHomeAsUp(this, "list"));
      ActivityUtils.applyTheme(this, actionBar, themeIndex);
    }
    
    ListView listView = getListView();

    // register context menu
    registerForContextMenu(listView);

    // preload the background image
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage!=null) {
      final Resources res = this.getResources();
      ImageLoader.loadImage(backgroundImage, res, R.drawable.audio59860_background_image);
    }
    
    // restore previous state
    boolean showingProgressDialog = false;
    // Restores the track info state and the refresh flags; the keys match those written by
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      // restore the state of the track info dialog, if it is showing
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // A pending item means the info progress dialog was up, which sets the playlist max age to 0
      // below.
      if (pendingTrackInfoItem != null) showingProgressDialog = true;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      // get other misc state
      statusText = savedInstanceState.getString("StatusText");
      // Restoring the title through setTrackTitle also updates the view, not only statusText.
      if (statusText != null) setTrackTitle(statusText);
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // flag that we are syncing
    needsInitialSync = (savedInstanceState==null);
    
    // load the playlist
    if (Audio59860_PlaylistManager.isLoadingOrExpanding(this) == false) {
      // When the manager is idle, an expandable playlist is requested with a LOAD action and
      // arrives later by broadcast. A playlist that is not expandable is built here from the
      // resource arrays and bound at once.
      playlistExpandable = Playlist.isExpandable(this, 
        R.array.Audio59860_track_types, R.array.Audio59860_track_files);
      if (playlistExpandable) {
        // needRefreshAction makes onCreateOptionsMenu keep the refresh item.
        needRefreshAction = true;
        // load the saved playlist; it is expanded if it cannot be loaded
        long maxAgeMillis = 
          (showingTrackInfo==false && showingProgressDialog==false) ? 
          86400000L : 0;
        // The max age sent with LOAD is 86400000 milliseconds, or 0 when a track info dialog or
        // its progress dialog is being restored.
        Intent intent = new Intent("com.prilezo.gujarati.Audio59860.PlaylistManager.action.LOAD", 
          null, this, Audio59860_PlaylistManager.class);
        intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59860_playlist.json");
        intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
      }
      else {
        playlist = new PlaylistExpander(this)
          .setPath("Audio59860/playlist_456958_492409_59860")
          .setTrackResources(this, 
            R.array.Audio59860_track_files,        R.array.Audio59860_track_titles, 
            R.array.Audio59860_track_descriptions, R.array.Audio59860_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(getRepeatMode())
          .setOwnerClassName(getClass().getName())
          .build();
          updateListView(listView);
      }
    }
    else {
      // While the manager is busy no new request is made. A fresh launch only works out whether
      // the playlist is expandable, a recreated one keeps the restored flags, and the progress
      // indicator shows if an expansion is running.
      if (savedInstanceState==null) {
        playlistExpandable = Playlist.isExpandable(this, 
          R.array.Audio59860_track_types, R.array.Audio59860_track_files);
        needRefreshAction = playlistExpandable;
      }
      boolean isExpanding = Audio59860_PlaylistManager.isExpanding(this);
      if (isExpanding) showRefreshProgress();
    }

    // play media through the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // once-per-activity initialization 
    LifecycleHelper.init();
    AdsHelper.setup(this);
    
    // remember the current rotation
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) lastRotation = display.getRotation();
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Rows map to playlist entries by adding playlistOffset, and a row outside the playlist gets
    // no items. Each item keeps the unshifted row as its id, since onContextItemSelected adds the
    // offset again.
    int menuIndex = acmi.position + playlistOffset;
    if (playlist != null && playlist.isValidIndex(menuIndex)) {

      AudioItem selectedItem = playlist.getItem(menuIndex);
      if (selectedItem != null) {
        // The info entry needs an item; without one only a generic header is set.
        menu.setHeaderTitle(selectedItem.getTitle());
        menu.add(MENU_TRACK_INFO, acmi.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      if (ringtoneEnabled) {
        // The ringtone entry appears only when isPhoneIdle is true.
        if (isPhoneIdle()) menu.add(MENU_RINGTONE, acmi.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationSoundEnabled) {
        menu.add(MENU_NOTIFICATION_SOUND, acmi.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmSoundEnabled) {
        menu.add(MENU_ALARM_SOUND, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(MENU_SHARE, acmi.position, 0, R.string.audio_context_menu_share);
      }
      // The cache items (groups 11 to 19) are offered for a remote file only.
      if (selectedItem != null && selectedItem.isDownloadable()) {
        ActivityUtils.addCacheMenuItems(menu, acmi.position);
      }
      
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      // The progress dialog only shows a message; the fetch itself starts in onPrepareDialog, and
      // ProgressDialogCancelListener handles cancelling.
      case DIALOG_TRACK_INFO_PROGRESS: 
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new ProgressDialogCancelListener(this));
        break;
      case DIALOG_TRACK_INFO:
        // The inflated view is kept in trackInfoView because onPrepareDialog fills it each time
        // the dialog is shown.
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new InfoDialogClickListener(this))
          .setOnCancelListener(new InfoDialogCancelListener(this))
          .create();
        break;
      case DIALOG_COMMON: 
        dialog = DialogFactory.createDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // inflate the menu resource
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    // add the share action
    if (shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = 
          (ShareActionProvider) shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          // The share intent is built once here, so it reflects the playback state at the time the
          // menu is created.
          Intent shareIntent = createShareIntent();
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    // let the shared helper adjust the menu
    ActivityUtils.addCommonMenuItems(inflater, menu);
    
    // hide/show refresh action
    if (needRefreshAction) {
      // The refresh item is kept for the progress spinner, and a pending request is replayed. In
      // the other branch the item is removed and the field cleared, so later progress requests are
      // only recorded as pending.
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
    // The info fetch is cancelled and references are cleared after the superclass teardown;
    // audioService is set to null so later calls see no service.
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService svc = audioService;
    if (trackInfoTask!=null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // Negative indexes are ignored; the superclass still receives the click.
    int trackIndex = position + playlistOffset;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
      Analytics.trackEvent("Audio", "Play", "Audio59860");
    }
    super.onListItemClick(l, v, position, id);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
      {
        if (audioService!=null) {
          Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      }
      case R.id.share: {
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        handled = true;
        break;
      }
      case R.id.refresh: {
        // expand the playlist to refresh the contents
        saveListState();
        // The list position is saved first so that updateListView restores it when the expanded
        // playlist arrives.
        expandPlaylist();

        Analytics.trackEvent("Audio", "Refresh", "Audio59860");
        Analytics.logEvent("Audio", "Refresh", null);
        handled = true;
        break;
      }
      // The shuffle cases leave handled false, so ActivityUtils.handleMenuItem and the superclass
      // are still consulted.
      case R.id.shuffle_mode_on: {
        // permit shuffle play
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      }
      case R.id.shuffle_mode_off: {
        // turn off shuffle play
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      } // R.id. shuffle_mode_off
      // Repeat items are handled only when there is a playlist; without one they fall through to
      // the shared handlers.
      case R.id.repeat_mode_off: {
        if (playlist!=null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }
      case R.id.repeat_mode_single: {
        if (playlist!=null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      } // R.id. repeat_mode_single
      case R.id.repeat_mode_all: {
        if (playlist!=null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      } // R.id. repeat_mode_all
      case R.id.goto_current_track: {
        if (playlist!=null) {
          AudioService svc = audioService;
        }
        Toast.makeText(Audio59860.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      default:
        break;
    }
    // The ActivityUtils handler is tried before the superclass, and neither runs once a case here
    // has handled the item.
    return handled || ActivityUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // save the last position of the list 
    saveListState();
    // reset the retaining flag
    retainingInstance = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each section (artist, album, year, stream metadata and description) shows only with
    // non-empty text and is otherwise hidden along with its heading and line views; an empty title
    // shows the no-title text.
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          
          // title
          TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) 
              titleText.setText(trackInfoTitle);
            else titleText.setText(getString(R.string.track_has_no_title));
          }
  
          // artist
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine  = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine    != null) artistLine.setVisibility(View.VISIBLE);
            if (artistText    != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine    != null) artistLine.setVisibility(View.GONE);
            if (artistText    != null) artistText.setVisibility(View.GONE);
          }
  
          // album
          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine  = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
            if (albumLine    != null) albumLine.setVisibility(View.VISIBLE);
            if (albumText    != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (albumHeading != null) albumHeading.setVisibility(View.GONE);
            if (albumLine    != null) albumLine.setVisibility(View.GONE);
            if (albumText    != null) albumText.setVisibility(View.GONE);
          }
  
          // year
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine  = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
            if (yearLine    != null) yearLine.setVisibility(View.VISIBLE);
            if (yearText    != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (yearHeading != null) yearHeading.setVisibility(View.GONE);
            if (yearLine    != null) yearLine.setVisibility(View.GONE);
            if (yearText    != null) yearText.setVisibility(View.GONE);
          }
  
          // shoutcast metadata
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine  = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
            if (shoutcastLine    != null) shoutcastLine.setVisibility(View.VISIBLE);
            if (shoutcastText    != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
            if (shoutcastLine    != null) shoutcastLine.setVisibility(View.GONE);
            if (shoutcastText    != null) shoutcastText.setVisibility(View.GONE);
          }
  
          // description
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine  = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
            if (descriptionLine    != null) descriptionLine.setVisibility(View.VISIBLE);
            if (descriptionText    != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              // The scroll task is posted to run later on the view's thread, not during this call.
              if (scrollView != null) scrollView.post(new ScrollToPositionTask(this, scrollView));
            }
          }
          else {
            if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
            if (descriptionLine    != null) descriptionLine.setVisibility(View.GONE);
            if (descriptionText    != null) descriptionText.setVisibility(View.GONE);
          }
  
        }
      }
    }
    else if (id == DIALOG_TRACK_INFO_PROGRESS) {
      // Preparing the progress dialog starts the fetch: non-live assets use MetadataTask, other
      // non-live tracks use RemoteInfoTask, and live streams use InfoFetchTask. The running task
      // is kept in trackInfoTask so onDestroy can cancel it.
      final AudioItem item1 = pendingTrackInfoItem;
      if (item1 != null) {
        boolean liveMusic = item1.getTrackType().isLiveStream();
        if (liveMusic==false) {
          pendingTrackInfoItem = item1;
          TrackInfoMetadataCallback infoCallback = 
            new TrackInfoMetadataCallback(this, item1);
          
          if (item1.isAsset()) {
            MetadataTask metadataTask = new MetadataTask(infoCallback);
            trackInfoTask = metadataTask;
            try {
              String fileUri = item1.getUri();
              // The asset name joins a non-empty folder and the URI, so folder f and URI a.mp3
              // give f/a.mp3, while a null or empty folder leaves a.mp3.
              String folder = (playlist != null) ? playlist.getFolder() : null;
              String assetName = (folder != null && "".equals(folder) == false) 
                ? folder + "/" + fileUri : fileUri;
              
              AssetFileDescriptor afd = getAssets().openFd(assetName);
              metadataTask.execute(afd);
            }
            catch (IOException e) {
              e.printStackTrace();
              // When the open fails, the task and the pending item are cleared and the error toast
              // is posted rather than shown during dialog preparation.
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (uiHandler != null) uiHandler.post(new TrackInfoErrorTask(this, item1));
            }
          }
          else {
            RemoteInfoTask infoTask = new RemoteInfoTask(infoCallback);
            trackInfoTask = infoTask;
            infoTask.execute(item1.getUri());
          }
        }
        else {
          pendingTrackInfoItem = item1;
          InfoFetchCallback infoCallback = new InfoFetchCallback(this, item1);
          InfoFetchTask infoTask = new InfoFetchTask(infoCallback);
          trackInfoTask = infoTask;
          infoTask.execute(item1.getUri());
        }
      }
      else {
        // Without a pending item no fetch starts; a toast is posted and the failure is logged.
        if (uiHandler != null) uiHandler.post(new UnableToGetInfoToast(this));
        Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (id == DIALOG_COMMON) {
      DialogFactory.prepareDialog(dialog);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    
    // set playlist mode radio button (off)
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null) {
      SubMenu shuffleSubmenu = shuffleModeItem.getSubMenu();
      if (shuffleSubmenu != null) {
        // The radio items mirror the stored preferences, not the playlist objects.
        int id = (getPlaylistMode() == PlaylistMode.SEQUENTIAL) 
                 ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem item = shuffleSubmenu.findItem(id);
        if (item != null) item.setChecked(true);
      }
    }

    // set repeat mode radio button (off, single, all)
    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null) {
      SubMenu repeatSubmenu = repeatModeItem.getSubMenu();
      if (repeatSubmenu != null) {
        // get id based on repeat mode
        int id;
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode) {
        case OFF:
          id = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          id = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          id = R.id.repeat_mode_all;
          break;
        default:
          id = R.id.repeat_mode_off;
          break;
        }
        // check appropriate radio button
        MenuItem item = repeatSubmenu.findItem(id);
        if (item != null) item.setChecked(true);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // LifecycleHelper.onRestart runs only for an expandable playlist.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // The list state is held until onResume applies it once and clears it.
    savedListState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (savedListState!=null) {
      getListView().onRestoreInstanceState(savedListState);
      savedListState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The list's scroll state is stored as a Parcelable; the keys written below are read back in
    // onCreate and onRestoreInstanceState.
    savedListState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", savedListState);
    if (pendingTrackInfoItem != null) 
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The dialog's scroll offset is captured only while it shows; otherwise no TrackInfoScrollY
    // entry is written.
    if (showingTrackInfo && trackInfoView != null) {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null) {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }


  /** 
   * Binds to the media player service and registers listeners. 
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);

    ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);

    playerType = PodcastPreferences.getPlayerType(this);

    // bindRequested blocks a second bind between the request and serviceBound being set. Both
    // services are bound together here and unbound together in onStop.
    if (serviceBound==false && bindRequested==false) {
      bindRequested = true;
      Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    // initialize audio service receiver
    if (audioServiceReceiver==null) {
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
      filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
      filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
      filter.addAction("com.prilezo.gujarati.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio59860$AudioServiceReceiver(this);
      if (audioServiceReceiver!=null) registerReceiver(audioServiceReceiver, filter);
    }

    // initialize ringtone service receiver
    if (setRingtoneReceiver==null) {
      
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio59860$SetRingtoneReceiver(this);
      if (setRingtoneReceiver!=null) registerReceiver(setRingtoneReceiver, filter);
    }

    // initialize playlist manager receiver
    if (playlistManagerReceiver==null) {
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.prilezo.gujarati.Audio59860.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio59860$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver!=null) registerReceiver(playlistManagerReceiver, filter);
    }

    // initialize audio cache service receiver
    if (audioCacheServiceReceiver==null) {
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // This receiver gets its activity through the field rather than a constructor, so the field
      // is set before registering.
      audioCacheServiceReceiver = new Audio59860$AudioCacheServiceReceiver();
      audioCacheServiceReceiver.activity = this;
      registerReceiver(audioCacheServiceReceiver, filter);
    }

    // sync seek bar
    updateSeekBar();

    // track
    Analytics.startSession(this, "Audio");
  }

  /** 
   * Disconnects from the media player service and unregisters receivers. 
   */
  @Override
  protected void onStop() {
    super.onStop();

    // save playlist if it can be refreshed
    if (playlistExpandable && Audio59860_PlaylistManager.isSavingOrExpanding(this)==false) {
      // The playlist is saved only when it is expandable and the manager is not already saving or
      // expanding.
      savePlaylist();
    }
    // stop the async tasks
    if (loadTask!=null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    // disconnect from the service
    if (serviceBound) {
      // Both connections are unbound only when serviceBound is true; clearing bindRequested lets
      // the next onStart bind again.
      unbindService(audioServiceConnection);
      unbindService(cacheServiceConnection);
      serviceBound = false;
      bindRequested = false;
    }

    // disconnect from the receiver(s)
    if (audioServiceReceiver!=null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver!=null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver!=null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    if (audioCacheServiceReceiver!=null) {
      unregisterReceiver(audioCacheServiceReceiver);
      audioCacheServiceReceiver = null;
    }

    // no state broadcast arrives now, so the blink stops here; the service connection restarts it
    stopBlinking(this);

    // set view references to null so they can be reinitialized later
    trackTitle = null;
    seekBar = null;

    // hide progress bar (if necessary)
    hideRefreshProgress();
    
    // once-per-activity termination
    LifecycleHelper.onStop(this);

    // track
    Analytics.endSession(this);
  }
  
  @Override
  protected void onUserLeaveHint() {
    AudioService svc = audioService;
  }

}
