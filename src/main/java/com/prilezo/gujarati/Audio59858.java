/*
 * Shows a fixed audio playlist in a list and lets the user play, pause, skip, shuffle and repeat
 * it through the bound AudioService, keeping the list and the service's copy of the playlist in
 * step. onStart binds to the audio and cache services and registers four receivers, which call
 * back into package-visible fields and methods such as playlist, audioService, playTrack and
 * refreshSeekBar; onStop unregisters them and unbinds when bound. Playlists are loaded, expanded
 * and saved by storing them in the Audio59858_PlaylistManager static slot and sending it an
 * intent, with results coming back as broadcasts. Shuffle and repeat modes live in shared
 * preferences and are read back on each query.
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

public class Audio59858 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Starting value of the four sound and share flags below; being static, it is shared by all
    * instances.
    */
   private static boolean sEnabled = true;
   /**
    * Asked in onCreate whether the action bar should use home-as-up for the list screen.
    */
   private static HomeAsUpChecker sTracker = new HomeAsUpChecker();
   
   /**
    * -1 means not yet resolved; onCreate looks it up only in that case, and the value is reused
    * for action bar theming and app name lookups.
    */
   int   themeIndex = -1;
   /**
    * Reloaded from PodcastPreferences in each onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;

   /**
    * isBound and bindRequested are both checked before bindService in onStart and playTrack, so a
    * second bind is not requested while one is pending; onStop resets both after unbinding.
    */
   boolean isBound = false;
   private boolean     bindRequested = false;

   /**
    * Each flag gates one context menu entry and its action: ringtone, notification sound, alarm
    * sound and share.
    */
   private boolean     ringtoneEnabled = sEnabled;
   private boolean     notificationEnabled = sEnabled;
   private boolean     alarmEnabled = sEnabled;
   private boolean     shareEnabled = sEnabled;
   /**
    * When false, onCreateOptionsMenu removes the share action.
    */
   private boolean     shareMenuEnabled = true;
   boolean             debugMode = false;

   /**
    * Created on the thread that constructs the activity, the UI thread, so runnables posted from
    * track info preparation run there.
    */
   private final Handler uiHandler = new Handler();

   /**
    * Never assigned in this class, so it stays 0 and list positions equal playlist indices; clicks
    * and context menus add it before indexing the playlist.
    */
   private int          listOffset;
   /**
    * Holds the list view state from onRestoreInstanceState until onResume applies it and clears
    * it.
    */
   private Parcelable   listState;
   /**
    * Rotation of the default display read in onCreate; -1 until then.
    */
   private int          displayRotation = -1;
   
   /**
    * True only after a create without saved state; bindListAdapter uses it once to decide whether
    * to start track 0, then clears it.
    */
   boolean              initialLoad;
   /**
    * Whether the track resources can be expanded by the playlist manager; when true, onStop saves
    * the playlist and onRestart calls LifecycleHelper.onRestart.
    */
   private boolean      playlistExpandable;
   /**
    * Set by onRetainNonConfigurationInstance and cleared in onPause.
    */
   private boolean      retainingConfig;
   /**
    * Remembers a spinner request made before the menu existed; onCreateOptionsMenu shows the
    * spinner once refreshMenuItem is found.
    */
   private boolean      progressWhenReady;
   /**
    * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
    */
   private boolean      needRefreshAction;

   /**
    * The spinner is shown as this item's action view; null until the menu is built with
    * needRefreshAction set.
    */
   private MenuItem refreshMenuItem;
   
   /**
    * Last text passed to setTrackTitle; the receivers compare it with the no_track string to
    * decide whether a new title may replace it, and it is saved across recreation.
    */
   String  statusText;
   
   private ImageView    backgroundImage;
   private ImageButton  playButton;
   private ImageButton  pauseButton;
   /**
    * Package-visible so the blink code can reach it; found lazily by setCurrentTime.
    */
   TextView  currentTimeView;
   private TextView  totalTimeView;
   /**
    * Cleared by playTrack and onStop so the next refreshSeekBar finds it again and reloads the
    * title from the service.
    */
   private TextView  trackTitleView;
   
   /**
    * The playlist shown in the list; replaced by the playlist manager receiver when a load or
    * expansion finishes.
    */
   Playlist             playlist;
   PendingTask          playlistLoader;
   /**
    * Null until bound and after onDestroy; most actions check it because input can arrive before
    * the bind completes.
    */
   AudioService         audioService;
   /**
    * When null, the cache actions send intents to AudioCacheService instead of calling it
    * directly.
    */
   AudioCacheService    audioCacheService;
   /**
    * May be null; refreshSeekBar and resetSeekBar look it up again, and onStop clears it.
    */
   SeekBar              seekBar;
   boolean              serviceConnected;

   private Audio59858$PlaylistManagerReceiver playlistReceiver;
   private Audio59858$AudioServiceReceiver audioServiceReceiver;

   private Audio59858$SetRingtoneReceiver ringtoneReceiver;
   private Audio59858$AudioCacheServiceReceiver cacheReceiver;

   /**
    * The same connection object is used by onStart and playTrack to bind and by onStop to unbind,
    * which requires the object passed to bindService.
    */
   private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);
   
   /**
    * Used for the AudioCacheService bind in onStart and unbound together with serviceConnection in
    * onStop.
    */
   private ServiceConnection playlistServiceConnection = new PlaylistServiceConnection(this);

   /**
    * stopBlinking stops this only once currentTimeView has been looked up, so the blink can
    * keep running before the time view is first found.
    */
   PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkRunnable59858(this));

   /**
    * Posted to update the seek bar progress once a second.
    */
   Runnable progressRunnable = new ProgressRunnable(this);

   /**
    * One Toast reused by showToast, so repeated mode taps replace its text rather than creating a
    * new toast each time.
    */
   private Toast toast = null;
   
   /* ------------------------- TRACK INFO DIALOG ------------------------- */
   
   boolean showingTrackInfo;
   /**
    * Cancelled and cleared in onStop when set.
    */
   private PendingTask trackInfoTask;
   private View trackInfoView;
   /**
    * Scroll position of the track info dialog, saved in onSaveInstanceState and read back in
    * onCreate.
    */
   int trackInfoScrollY;
   /**
    * Texts shown by onPrepareDialog for DIALOG_TRACK_INFO; a null or empty field hides its
    * heading, line and text.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * Item whose info is being fetched: set before the progress dialog is shown, saved across
    * recreation, and cleared on an asset error or in onDestroy.
    */
   AudioItem pendingTask;
   
   /**
    * The most recent info fetch started by onPrepareDialog; cancelled in onDestroy.
    */
   TrackInfoTask trackInfoLoader;

   /* ------------------------------ CONSTANTS ------------------------------ */

   // Dialog types
   static final int DIALOG_ABOUT                   = 0;
   /**
    * onCreateDialog handles ids 0, 2 and 3 and passes any other id to the superclass.
    */
   static final int DIALOG_TRACK_INFO              = 2;
   static final int DIALOG_TRACK_INFO_PROGRESS     = 3;

   /**
    * Shared preferences file for the shuffle and repeat modes, separate from the activity's own
    * getPreferences file that stores the list position.
    */
   public static final String  PREFERENCES_NAME = "com.prilezo.gujarati.AudioActivity";

   /**
    * Both keys hold enum names, read back with valueOf.
    */
   public static final String  PLAYLIST_MODE_PREF = "PLAYLIST_MODE";   
   public static final String  REPEAT_MODE_PREF = "REPEAT_MODE";

   /**
    * Builds the "listening to" text for the given track.
    */
   private String formatNowPlaying(AudioItem item)
   {
      String text;
      if (item != null)
      {
         text = item.getTitle();
         if (text != null && text.length() > 0)
         {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;

            // Appends the non-empty parts among artist, album and year, in that order, comma
            // separated, in parentheses; e.g. title "T" with no artist, album "Al" and year "Yr"
            // gives "T (Al, Yr)".
            if (hasArtist || hasAlbum || hasYear)
            {
               String details = text + " ("; //$NON-NLS-1$
               if (hasArtist)
               {
                  details = details + artist;
                  if (hasAlbum)
                  {
                     details = details + ", " + album; //$NON-NLS-1$
                  }
                  if (hasYear)
                  {
                     details = details + ", " + year; //$NON-NLS-1$
                  }
               }
               else if (hasAlbum)
               {
                  details = details + album;
                  if (hasYear)
                  {
                     details = details + ", " + year; //$NON-NLS-1$
                  }
               }
               else if (hasYear)
               {
                  details = details + year;
               }
               text = details + ")"; //$NON-NLS-1$
            }

            // For items that share their uri, the uri follows the text after a space.
            if (item.shouldShareUri())
            {
               if (text.length() > 0)
               {
                  text = text + " "; //$NON-NLS-1$
               }
               text = text + item.getUri();
            }
         }
         else
         {
            // Without a title the uri alone is used, or an empty string when the uri is also
            // missing.
            String uri = item.getUri();
            if (uri != null && uri.length() > 0)
            {
               text = item.getUri();
            }
            else
            {
               text = ""; //$NON-NLS-1$
            }
         }
      }
      else
      {
         text = ""; //$NON-NLS-1$
      }
      // The result always passes through the listening_to format string, even when the text is
      // empty.
      return getString(R.string.listening_to, text);
   }

   /**
    * Set an item as the ringtone, notification sound, or alarm tone
    */
   private void setSoundFromItem(int position, int ringtoneType)
   {
      // External storage must be mounted; otherwise only a toast naming the sound type is shown.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
      {
         AudioItem item = null;
         
         if (playlist != null)
         {
            if (playlist.isValidIndex(position))
            {
               item = playlist.getItem(position);
            }
            
            if (item != null)
            {
               // Live streams cannot be used as a sound, and a ringtone is refused when
               // hasPhoneService reports no telephony.
               if (item.getTrackType().isLiveStream())
               {
                  Toast.makeText(this, getString(
                           R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
               else if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_ringtone_on_wifi), Toast.LENGTH_LONG).show();
               }
               else
               {
                  // SetRingtoneService does the work, given the item, the playlist folder and the
                  // RingtoneManager type.
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
                  intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); //$NON-NLS-1$
                  intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType); //$NON-NLS-1$
                  startService(intent);
               }
            }
            else
            {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                  Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Attaches the playlist to the list, creating the adapter on first use and otherwise swapping
    * the playlist into the existing one; then restores the saved scroll position and, on the first
    * load only, may start playback.
    */
   void bindListAdapter(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59858));
         }
         else
         {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
            if (playlistAdapter != null)
            {
               playlistAdapter.setPlaylist(playlist);
            }
         }
         
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null)
         {
            // Values written by savePositionState; the 0 defaults put the first row at the top.
            int firstVisibleItem = prefs.getInt("listIndex", 0); //$NON-NLS-1$
            int topItem = prefs.getInt("listTop", 0); //$NON-NLS-1$
            getListView().setSelectionFromTop(firstVisibleItem, topItem);
         }
         
         // Runs only while initialLoad is set and both the playlist and the service exist; if
         // either is missing, initialLoad stays true and a later call retries.
         if (initialLoad && (playlist != null) && (audioService != null))
         {
            boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            
            // A pending start request plays track 0; an idle service plays track 0 only when it
            // holds a different playlist, so returning to a playlist the service already has does
            // not restart it.
            if (audioService.isStartRequested())
            {
               playTrack(0);
            }
            else if (audioService.isIdle())
            {
               if (!playingThisPlaylist)
               {
                  playTrack(0);
               }
            }
            
            initialLoad = false;
         }
      }
   }
   
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // Negative indices are ignored; with listOffset at 0 the row position is the playlist index.
      int index = listOffset + position;
      if (index >= 0)
      {
         playTrack(index);
         Analytics.trackEvent("Audio", "Play", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }

      super.onListItemClick (listView, view, position, id);
   }

   private void updateShuffleIndicator(PlaylistMode playlistMode)
   {
      // A missing indicator view makes this a no-op; unknown modes show the shuffle-off icon.
      ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
      if (image != null)
      {
         switch (playlistMode)
         {
            case SEQUENTIAL:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            case SHUFFLE:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            default:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
         }
      }      
   }

   /**
    * Applies the mode to both this playlist and the service's playlist, which may be separate
    * objects, then stores it and shows the optional message.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String message)
   {      
      Playlist audioServicePlaylist = null;
      
      if (playlist != null)
      {
         playlist.setPlaylistMode(playlistMode);
         // If we're setting shuffle mode on, shuffle the playlist now.
         if (playlistMode == PlaylistMode.SHUFFLE)
         {
            playlist.shuffle();
         }
      }
      
      if (audioService != null)
      {
         audioServicePlaylist = audioService.getPlaylist();
      }
      
      if (audioServicePlaylist != null)
      {
         audioServicePlaylist.setPlaylistMode(playlistMode);
         // If we're setting shuffle mode on, shuffle the service's playlist as
         // well unless its order already matches this one.
         if (playlistMode == PlaylistMode.SHUFFLE)
         {
            // A service list already in the same order as this playlist is not shuffled again; a
            // differing list, or any list when there is no local playlist, gets its own shuffle.
            if (playlist == null || !audioServicePlaylist.isSameOrder(playlist))
            {
               audioServicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(playlistMode);
      
      // Save the shuffle/sequential mode state
      SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(PLAYLIST_MODE_PREF, playlistMode.name());
            // getPlaylistMode reads this key back, so the stored name is what later toggles and
            // menus see.
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   private void updateRepeatIndicator(RepeatMode repeatMode) 
   {
      ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
      if (image != null)
      {
         switch (repeatMode)
         {
            case OFF:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
            case ONE_TRACK:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
               break;
            case ALL_TRACKS:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
               break;
            default:
               image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Updates the shuffle and repeat indicators from the saved modes.
    */
   void updateModeIndicators()
   {
      // Both indicators come from the stored preferences, the same source the next toggle reads.
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }
   
   /**
    * The service, the playlist and the stored preference all get the new mode, since getRepeatMode
    * reads the preference first.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      
      // Save the repeat mode state
      SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null)
         {
            editor.putString(REPEAT_MODE_PREF, repeatMode.name());
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0)
      {
         showToast(message);
      }
   }

   /**
    * Null or empty messages are ignored; the Toast is made once with empty text and then only has
    * its text replaced.
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
         }
         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }
   
   /**
    * Updates the play/pause buttons.
    *
    * @param isPlaying indicates if playback is in progress
    */
   void updatePlayPauseButtons(boolean isPlaying)
   {
      // Pause is shown only while playing and the service holds this playlist; otherwise play is
      // shown, so when both buttons exist exactly one is visible.
      boolean showPause = isPlaying && isPlayingThisPlaylist();

      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
	  
      if (playButton != null)
      {
         if (showPause)
         {
             playButton.setVisibility(View.GONE);
         }
         else
         {
             playButton.setVisibility(View.VISIBLE);
         }
      }

      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         if (showPause)
         {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Checks if the given track has been saved in the audio cache.
    */
   boolean isCachedLocally(String uri)
   {
      // True only with a bound cache service, a non-empty uri and an existing file at that uri's
      // cache path.
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getPath(uri)).exists();
   }
   
   /**
    * Plays the track at the given position.
    *
    * @param which index in current playlist to play
    */
   void playTrack(int which)
   {
      // Marks the index as current, then gives the whole playlist to the service and starts it
      // with a play intent carrying the index.
      if (playlist != null)
      {
         playlist.setCurrentIndex(which);
      }
      
      // Requires a list adapter to be set; the index is used as an adapter position, which matches
      // the playlist index while listOffset is 0.
      AudioItem selected = (AudioItem) getListAdapter().getItem(which);
      if (selected != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.notifyPlaylistChanged();
            audioService.setContinuePlaying(false);
            // The intent uses the service's own play action and class, so startService delivers it
            // to the running service.
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", which); //$NON-NLS-1$
            startService(i);
            
            // Clearing the cached title view makes the next refreshSeekBar reload the title from
            // the service.
            trackTitleView = null;

            // If not yet bound, the same intent is used to bind and bindRequested is set so
            // onStart does not bind again; when bound, the seek bar is refreshed at once.
            if (isBound == false)
            {
               bindRequested = true;
               bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
               refreshSeekBar();
            }
         }
      }
   }

   /**
    * Brings the service's playlist in line with a newly loaded playlist.
    */
   void syncServicePlaylist(Playlist loadedList)
   {
      // Nothing happens without a service or a loaded list.
      if ((audioService != null) && (loadedList != null))
      {
         Playlist playlistBeingPlayed = audioService.getPlaylist();
         if (playlistBeingPlayed != null)
         {
            Playlist.resetCache();
            // When the service plays a different object from the one shown, its playing track is
            // located in the loaded list so the new list keeps the position.
            if (!playlistBeingPlayed.isSameInstance(playlist))
            {
               // A different playlist altogether leaves the service untouched: the method returns
               // before setPlaylist.
               if (!playlistBeingPlayed.isSamePlaylist(loadedList))
               {
                  return;
               }
               int pos = playlistBeingPlayed.getCurrentIndex();
               // The service's index is trusted only if the item there is the track the service is
               // playing; otherwise the playing item is searched for. E.g. index 3 holds another
               // track: indexOf finds the playing item at 5, or indexOfUri does if that fails, and
               // 5 becomes current.
               if (pos == -1 || !AudioItem.isSameTrack(playlistBeingPlayed.getItem(pos), audioService.getCurrentItem()))
               {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null)
                  {
                     // Find the playing track in the loaded list, first by item
                     // and then by its uri.
                     pos = loadedList.indexOf(item);
                     if (pos == -1)
                     {
                        pos = loadedList.indexOfUri(item.getUri());
                     }
                  }
                  else
                  {
                     pos = -1;
                  }
               }
               // A position of -1 or out of range leaves the loaded list's current index
               // unchanged.
               if (loadedList.isValidIndex(pos))
               {
                  loadedList.setCurrentIndex(pos);
               }
            }

            // Match the loaded playlist's state to the actual playback state
            loadedList.setPlaybackState(audioService.getState());
         }
         
         // Reached unless the service held a different playlist; the loaded list replaces the
         // service's reference.
         audioService.setPlaylist(loadedList);
         audioService.notifyPlaylistChanged();
      }
   }

   private void setTotalTime(String totalTime)
   {
      // The view is found once and cached; a missing view ignores the call.
      if (totalTimeView == null)
      {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      
      if (totalTimeView != null)
      {
         totalTimeView.setText(totalTime);
      }
   }
   
   
   private String ringtoneTypeName(int ringtoneType)
   {
      // Maps the three RingtoneManager types to display names; any other value throws, so callers
      // must pass one of them.
      switch (ringtoneType)
      {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
      }
      throw new IllegalArgumentException("Invalid type: " + ringtoneType); //$NON-NLS-1$
   }
   
   void setCurrentTime(String currentTime)
   {
      if (currentTimeView == null)
      {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      
      if (currentTimeView != null)
      {
         currentTimeView.setText(currentTime);
      }
   }

   final void setTrackTitle(String title)
   {
      // statusText changes even when no view is found, so saved state and the receivers' checks
      // see the latest text.
      statusText = title;
      
      if (trackTitleView == null)
      {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      
      if (trackTitleView != null)
      {
         trackTitleView.setText(title);
      }
   }

   /**
    * Builds the playlist and asks the playlist manager to expand it.
    *
    */
   final void expandPlaylist()
   {
      // Builds a playlist with the stored modes, places it in the manager's static slot and asks
      // the manager to expand it from the track resource arrays and save it; the playlist receiver
      // handles PLAYLIST_EXPANDED and ERROR.
      Intent intent = new Intent("com.prilezo.gujarati.Audio59858.PlaylistManager.action.EXPAND", null, //$NON-NLS-1$
               getApplicationContext(), Audio59858_PlaylistManager.class);

      final PlaylistExpander expander = 
            new PlaylistExpander(this);

      Playlist playlist = expander
         .setPath("Audio59858/playlist_456958_492409_59858") //$NON-NLS-1$
         .setLoadMode(PlaylistLoadMode.AUTOMATIC)
         .setPlaylistMode(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwnerClassName(getClass().getName())
         .build();
      
      // The static slot is filled before startService, so it is already set whenever the service
      // handles the intent.
      if (playlist != null)
      {
         // Send the playlist to the playlist manager service.
         Audio59858_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59858_track_files); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59858_track_titles); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59858_track_descriptions); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59858_track_types); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59858_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
         intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
         
         startService(intent);
         // The spinner stays until the receiver hides it on PLAYLIST_EXPANDED or on an ERROR with
         // ERROR_EXPANDING.
         showProgressIndicator();
      }
      else
      {
         // Without a built playlist the list is still bound to the current one so the screen stays
         // usable.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         bindListAdapter(getListView());
      }
   }         

   /**
    * Gets current preferred repeat mode, or a default value if none is set.
    */
   final RepeatMode getRepeatMode()
   {
      // The stored name wins; a missing key yields OFF, so the playlist and service fallback below
      // runs only when getSharedPreferences returns null. An unknown stored name makes valueOf
      // throw IllegalArgumentException.
      RepeatMode result = null;
      SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
      if (prefs != null)
      {
         String savedMode = prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name());
         result = RepeatMode.valueOf(savedMode);
      }
      if (result == null)
      {
         if (playlist != null)
         {
            result = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            result = audioService.getRepeatMode();
         }
         else
         {
            result = RepeatMode.OFF;
         }
      }
      return result;
   }
   
   /**
    * Gets current preferred playlist mode, or a default value if none is set.
    */
   final PlaylistMode getPlaylistMode()
   {
      // Same order as getRepeatMode: stored name, then SEQUENTIAL for a missing key, with the
      // fallback reached only when preferences are null.
      PlaylistMode playlistMode = null;
      SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
      if (prefs != null)
      {
         String savedPlaylistMode = prefs.getString(PLAYLIST_MODE_PREF, PlaylistMode.SEQUENTIAL.name());
         playlistMode = PlaylistMode.valueOf(savedPlaylistMode);
      }
      if (playlistMode == null)
      {
         if (playlist != null)
         {
            playlistMode = playlist.getPlaylistMode();
         }
         else if (audioService != null)
         {
            playlistMode = audioService.getPlaylistMode();
         }
         else
         {
            playlistMode = PlaylistMode.SEQUENTIAL;
         }
      }
      return playlistMode;
   }

   /**
    * Stores the first visible row and its pixel offset for bindListAdapter to restore, plus the
    * playlist state and current index.
    */
   private void savePositionState()
   {
      // Save the list position
      int firstVisibleItem = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      // An empty list has no child, so the offset is 0.
      int top = (v == null) ? 0 : v.getTop();
      
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null)
      {      
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null)
         {
            editor.putInt("listIndex", firstVisibleItem); //$NON-NLS-1$
            editor.putInt("listTop", top); //$NON-NLS-1$
            if (playlist != null)
            {
               editor.putString("playerState", playlist.getState().name()); //$NON-NLS-1$
               editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
            }
            editor.commit();
         }
      }
   }

   /**
    * Checks if the playlist being shown in the list is the one being managed by
    * the playback service.
    */
   final boolean isPlayingThisPlaylist()
   {
      // False when the service or playlist is null.
      return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   private boolean hasPhoneService()
   {
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
      // none.
      return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Prefers the service's now-playing text, then the playlist's current item, then the app name,
    * and returns a plain-text ACTION_SEND intent.
    */
   private Intent buildShareIntent()
   {
      String bodyText = ""; //$NON-NLS-1$
      if ((audioService != null) && audioService.hasCurrentTrack())
      {
         String title = audioService.getNowPlayingText();
         // A title equal to the no_track string is not shared; the uri may still be.
         if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track)))
         {
            bodyText = getString(R.string.listening_to, title);   
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.shouldShareUri())
         {
            if (bodyText.length() > 0)
            {
               bodyText += " ";  //$NON-NLS-1$
            }
            bodyText += item.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
         bodyText = formatNowPlaying(playlist.getCurrentItem());
      }
      // E.g. no current track in the service and no current index: the text is empty, so the app
      // name is used.
      if (bodyText.length() == 0)
      {
         bodyText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
      }
      
      Intent intent;
      intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain"); //$NON-NLS-1$
      intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
      return intent;
   }

   private void showProgressIndicator()
   {    
      // Before the menu is built the request is only remembered and replayed from
      // onCreateOptionsMenu.
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressWhenReady = false;
      }
      else
      {
         progressWhenReady = true;
      }
   }

   final void hideProgressIndicator()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(null);
      }
      // Also drops a remembered request, so a spinner asked for before the menu existed will not
      // appear later.
      progressWhenReady = false;
   }

   /* ----------------------------- SEEK BAR ----------------------------- */

   /**
    * Moves the seek bar and the current time back to the start.
    */
   void resetSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00"); //$NON-NLS-1$
   }

   void startBlinking()
   {
      if (blinkTimer != null)
      {
         blinkTimer.start();
      }
   }

   /**
    * Stops the blink and makes sure the current time is shown.
    */
   void stopBlinking()
   {
      if (blinkTimer != null && currentTimeView != null)
      {
         // Making the time view visible undoes a blink that stopped while the text was hidden.
         blinkTimer.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }
   
   final void refreshSeekBar()
   {
      // Looked up on every call because onStop clears the field.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null)
      {
         // The bar is enabled only for the playlist the service holds; any other playlist gets a
         // disabled bar.
         if ((audioService != null) && isPlayingThisPlaylist())
         {
            seekBar.setEnabled(true);
            
            if (audioService.hasCurrentTrack())
            {
               // Max is the service duration, so positions from the service map directly to
               // progress.
               seekBar.setMax(audioService.getDuration());
               
               if (trackTitleView == null)
               {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               
               int pos = audioService.getPosition();
               // -1 from the service means no position or duration yet, shown as 0:00.
               if (pos != -1)
               {
                  seekBar.setProgress(pos);
                  setCurrentTime(TimeFormatter.format(pos));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00"); //$NON-NLS-1$
               }
               
               int dur = audioService.getDuration();
               if (dur != -1)
               {
                  setTotalTime(TimeFormatter.format(dur));
               }
               else
               {
                  setTotalTime("0:00"); //$NON-NLS-1$
               }
               
               // While playing, progressRunnable is posted for one second later to continue the
               // updates.
               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(progressRunnable, 1000);
               }
            }
            else
            {
               seekBar.setProgress(0);
            }
            
            // A new listener is installed on each refresh.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /* ----------------------------- PLAYLIST MANAGER INTEGRATION ----------------------------- */

   final void savePlaylist()
   {
      // The playlist is saved in the playlist manager service, so hand it the
      // playlist first.
      Intent intent = new Intent("com.prilezo.gujarati.Audio59858.PlaylistManager.action.SAVE", null, this, //$NON-NLS-1$
            Audio59858_PlaylistManager.class);
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59858_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
      Audio59858_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /* ------------------------ LIFECYCLE ------------------------- */
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      LifecycleHelper.onBackPressed(this);
      
      super.onBackPressed();
   }

   @Override
   public void onClick(View v)
   {
      if (v != null)
      {
         switch (v.getId())
         {
            // Play resends the whole playlist to the service and starts at its current index, or 0
            // when there is no playlist.
            case R.id.play:
               if (audioService != null)
               {
                  audioService.setPlaylist(playlist);
                  audioService.notifyPlaylistChanged();
                  Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                  playIntent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0); //$NON-NLS-1$
                  playIntent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
                  startService(playIntent);
                  Analytics.trackEvent("Audio", "Play", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  break;
               }
               break;
            case R.id.pause:
               if (audioService != null)
               {
                  Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(pauseIntent);
                  break;
               }
               break;
            case R.id.stop:
               if (audioService != null)
               {
                  Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(stopIntent);
                  break;
               }
               break;
            // Prev and next go to the service when it holds this playlist; otherwise only the
            // local current index moves and the list is redrawn, without starting playback.
            case R.id.prev:
               if (isPlayingThisPlaylist())
               {
                  Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                  startService(prevIntent);
               }
               else if (playlist != null)
               {
                  playlist.moveToPrevious();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
               else
               {
                  Toast.makeText(this, com.prilezo.gujarati.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               break;
            case R.id.next:
               if (isPlayingThisPlaylist())
               {
                  Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                  startService(nextIntent);
               }
               else if (playlist != null)
               {
                  playlist.advance(AdvanceReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
               else
               {
                  Toast.makeText(this, com.prilezo.gujarati.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               break;
            // Toggles between sequential and shuffle; setPlaylistMode shows the message.
            case R.id.indicator_shuffle_box:
               if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
               {
                  setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               }
               else
               {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;
            case R.id.indicator_repeat_box:
               // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
               RepeatMode repeatMode = getRepeatMode();
               switch (repeatMode)
               {
                  case OFF:
                     setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                     break;
                  case ONE_TRACK:
                     setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                     break;
                  case ALL_TRACKS:
                     setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                     break;
               }               
               break;                          
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      // onCreateContextMenu sets each item id to the row position and the group id to the action;
      // -1 goes to the superclass.
      int position = item.getItemId();
      if (position == -1)
      {
         return super.onContextItemSelected(item);
      }
      
      // listOffset turns the row position into a playlist index.
      position += listOffset;
      
      switch (item.getGroupId())
      {
         // Each of these cases returns true even when its flag is off, so the item counts as
         // handled.
         case 1:
            if (ringtoneEnabled)
            {
               setSoundFromItem(position, RingtoneManager.TYPE_RINGTONE);
            }
            return true;
         case 2:
            if (notificationEnabled)
            {
               setSoundFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            return true;
         case 3:
            if (alarmEnabled)
            {
               setSoundFromItem(position, RingtoneManager.TYPE_ALARM);
            }
            return true;
         case 4:
            if (shareEnabled)
            {
               // Builds the text from formatNowPlaying for that row, falling back to the app name,
               // and starts ACTION_SEND directly.
               Intent intent = null;
               String bodyText = ""; //$NON-NLS-1$
               if (playlist != null)
               {
                  AudioItem item1 = playlist.getItem(position);
                  if (item1 != null)           
                  {
                     bodyText = formatNowPlaying(item1);
                     if (bodyText.length() == 0)
                     {
                        bodyText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
                     }
                     
                     intent = new Intent(android.content.Intent.ACTION_SEND);
                     intent.setType("text/plain"); //$NON-NLS-1$
                     intent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               
               if (intent != null)
               {
                  startActivity(intent);
               }
            }
            return true;
         case 6: // Show Track Info
            if (playlist != null)
            {
               AudioItem trackInfo = playlist.getItem(position);
               if (trackInfo != null)
               {
                  trackInfo.getTrackType().isLiveStream();
                  // onPrepareDialog reads pendingTask to start the fetch, so it is set before
                  // showDialog.
                  pendingTask = trackInfo;
                  showDialog(DIALOG_TRACK_INFO_PROGRESS);
               }
            }
            return true;

         // A bound cache service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
         // true is sent, and AudioCacheServiceReceiver plays a track when a DOWNLOADED broadcast
         // carries that flag.
         case 11: // Download and Play
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isDownloadable())
               {
                  if (!audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                     {
                        // Only the third argument differs from the save-offline case below.
                        audioCacheService.startDownload(audioItem.getUri(), false, true);
                     }
                     else
                     {
                        Intent getIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
                        getIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
                        getIntent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true); //$NON-NLS-1$
                        startService(getIntent);
                     }
                     Analytics.trackEvent("Audio", "Play", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                  }
               }
            }
            return true;

         // Same path as download-and-play with autoplay false and no analytics event.
         case 12: // Download and Save offline
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isDownloadable())
               {
                  if (!audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.startDownload(audioItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent getIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
                        getIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
                        getIntent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false); //$NON-NLS-1$
                        startService(getIntent);
                     }
                  }
               }
            }
            return true;

         // Needs a bound cache service; nothing happens otherwise.
         case 13: // Unsave
            if (playlist != null && audioCacheService != null)
            {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null)
               {
                  audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            return true;

         // Groups 14 and 15 both play the row.
         case 14: // Play selected track
            playTrack(position);
            Analytics.trackEvent("Audio", "Play", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
         
         case 15: // Play selected track
            playTrack(position);
            Analytics.trackEvent("Audio", "Play", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
            
         // Pause and stop act only when the row is the current track of the playlist the service
         // holds.
         case 16: //Pause Selected Song
            if (audioService != null && playlist != null)
            {
               if (playlist.isSamePlaylist(audioService.getPlaylist()))
               {
                  if (playlist.isCurrentIndex(position))
                  {
                     audioService.notifyPlaylistChanged();
                     audioService.setContinuePlaying(false);
                     startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                  }
               }
            }
            return true;

         case 17: // Stop Selected Song
            if (audioService != null && playlist != null)
            {
               if (playlist.isSamePlaylist(audioService.getPlaylist()))
               {
                  if (playlist.isCurrentIndex(position))
                  {
                     audioService.notifyPlaylistChanged();
                     audioService.setContinuePlaying(false);
                     startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                  }
               }
            }
            return true;

         // Sets the stored progress for the item key to 0; for the current track the player also
         // seeks to the start. A non-current row is redrawn only when a cache service is bound.
         case 18: // Reset Selected Song
            if (audioService != null && playlist != null)
            {
               boolean redraw = false;
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
               {
                  audioService.notifyPlaylistChanged();
                  audioService.setContinuePlaying(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null)
                  {
                     audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                  }
                  redraw = true;
               }
               else
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.setItemProgress(playlist.getItemKey(position), 0);
                     redraw = true;
                  }
               }
               if (redraw)
               {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null)
                  {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            return true;

         // Removes the cached file directly or through a DELETE intent to the cache service.
         case 19: // Delete
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null)
               {
                  if (audioCacheService != null)
                  {
                     audioCacheService.deleteFile(audioItem.getUri());
                  }
                  else
                  {
                     Intent getIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
                     getIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
                     startService(getIntent);
                  }
               }
            }
            return true;

      }
      return super.onContextItemSelected(item);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      View musicControls;
      ViewStub vs;
      View ctrl = null;

      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      vs = (ViewStub) findViewById(R.id.music_controls);
      if (vs != null)
      {
         vs.setLayoutResource(R.layout.music_controls);
         vs.setInflatedId(-1);
         ctrl = vs.inflate();

         if (ctrl == null)
         {
            vs.setVisibility(View.GONE);
         }
         else
         {
            musicControls = ctrl.findViewById(R.id.track_title);
            if (musicControls != null)
            {
               // A parse failure leaves the default title color.
               try
               {
                  ((TextView) musicControls).setTextColor(ColorParser.parseColor("#bebebe")); //$NON-NLS-1$
               }
               catch (IllegalArgumentException e)
               {
               }
            }
         }
      }
      // Play and pause are found here and cached; their clicks go to onClick, like prev, next and
      // the two indicator boxes.
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null)
      {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null)
      {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null)
      {
         pauseButton.setOnClickListener(this);
      }

      ImageButton ib;

      // Set up button listeners
      ib = (ImageButton) findViewById(R.id.prev);
      if (ib != null)
      { 
         ib.setOnClickListener(this);   
      }
      
      ib = (ImageButton) findViewById(R.id.next);
      if (ib != null)
      { 
         ib.setOnClickListener(this);
      }

      View indicator;

      indicator = findViewById(R.id.indicator_shuffle_box);
      if (indicator != null)
      {
         indicator.setOnClickListener(this);
      }
      
      indicator = findViewById(R.id.indicator_repeat_box);
      if (indicator != null)
      {
         indicator.setOnClickListener(this);
      }

      Analytics.initialize(this);
      
      // themeIndex is resolved only while it is still -1.
      if (themeIndex == -1)
      {
         themeIndex = ActivityUtils.getThemeIndex(this);
      }
      
      ActionBar actionBar = super.getSupportActionBar();
      if (actionBar != null)
      {
         ActivityUtils.setupActionBar(actionBar, false, sTracker.shouldUseHomeAsUp(this, "list")); //$NON-NLS-1$
         ActivityUtils.applyTheme(this, actionBar, themeIndex);
      }
      
      // Set up context menu on the list
      ListView listView;
      listView = getListView();
      // Long-pressing a row opens the menu built in onCreateContextMenu.
      registerForContextMenu(listView);

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null)
      {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59858_background_image);
      }
      
      // Check for saved state
      boolean preserveTrackInfo = false;
      // Restores the dialog texts, status and menu flags written by onSaveInstanceState;
      // preserveTrackInfo is set when a fetch was pending or the dialog was showing.
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingTask = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
         preserveTrackInfo = (pendingTask != null) || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null)
         {
            // The restored status is shown at once, so the last title or message survives
            // recreation.
            setTrackTitle(statusText);
         }
         progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      initialLoad = (savedInstanceState == null);
      
      // Set up the playlist
      boolean hasSavedPlaylist = Audio59858_PlaylistManager.isLoadingOrExpanding(this);
      if (!hasSavedPlaylist)
      {
         // Expandable track resources are loaded from the saved JSON file through the manager;
         // others are built directly from resources and bound at once.
         playlistExpandable = Playlist.isExpandable(this, 
                  R.array.Audio59858_track_types, R.array.Audio59858_track_files);
         if (playlistExpandable)
         {
            // Ask the playlist manager to load the saved playlist.
            needRefreshAction = true;
         
            // Use a one-day maximum age unless track info is being shown or
            // restored.
            long maxAge = 0L;
            if (!showingTrackInfo && !preserveTrackInfo)
            {
               maxAge = 86400000L;
            }
            // The playlist receiver handles PLAYLIST_LOADED, and on PLAYLIST_NOT_LOADED calls
            // expandPlaylist to build a new list.
            Intent intent = new Intent("com.prilezo.gujarati.Audio59858.PlaylistManager.action.LOAD", null, this, //$NON-NLS-1$
                  Audio59858_PlaylistManager.class);
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59858_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
            intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge); //$NON-NLS-1$
            startService(intent);
         }
         else
         {
            final PlaylistExpander expander = 
                  new PlaylistExpander(this);
   
            // The track resources go straight to the expander here, while expandPlaylist passes
            // them to the manager as resource ids.
            playlist = expander
               .setPath("Audio59858/playlist_456958_492409_59858") //$NON-NLS-1$
               .setTrackResources(this, R.array.Audio59858_track_files,
                        R.array.Audio59858_track_titles,
                        R.array.Audio59858_track_descriptions,
                        R.array.Audio59858_track_types)
               .setLoadMode(PlaylistLoadMode.AUTOMATIC)
               .setPlaylistMode(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setOwnerClassName(getClass().getName())
               .build();
            bindListAdapter(listView);
         }
      }
      else
      {
         if (savedInstanceState == null)
         {
            // On a fresh create both flags are computed here; after recreation they come from the
            // saved bundle.
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
                  R.array.Audio59858_track_types, R.array.Audio59858_track_files);
         }
      	
         // An expansion in progress gets its spinner, deferred until the menu exists if needed.
         if (Audio59858_PlaylistManager.isExpanding(this))
         {
            showProgressIndicator();
         }
      }

      // Volume keys control the music stream while this screen is shown.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LifecycleHelper.init();
      AdsHelper.setup(this);
           
      WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();
      if (display != null)
      {
         displayRotation = display.getRotation();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      // Rows outside the playlist get no items; each item id is the row position, which
      // onContextItemSelected turns back into a playlist index.
      int position = info.position + listOffset;
      if ((playlist != null) && playlist.isValidIndex(position))
      {
         AudioItem item = playlist.getItem(position);
         if (item != null)
         {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only when the item exists; otherwise the header uses a generic
            // title.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone entry also requires phone service; setSoundFromItem checks it again.
         if (ringtoneEnabled && hasPhoneService())
         {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);   
         }
         if (notificationEnabled)
         {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);   
         }
         if (alarmEnabled)
         {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);   
         }
         if (shareEnabled)
         {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);   
         }
         // The cache items (groups 11 to 19) are offered for a remote file only.
         if (item != null && item.isDownloadable())
         {
            ActivityUtils.addCacheMenuItems(menu, info.position);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      
      switch (id)
      {
         case DIALOG_ABOUT:
            dialog = DialogFactory.createDialog(this);
            break;
         case DIALOG_TRACK_INFO:
            // The inflated view is kept in trackInfoView for onPrepareDialog and
            // onSaveInstanceState.
            LayoutInflater li = LayoutInflater.from(this);
            trackInfoView = li.inflate(R.layout.audio_track_info, null);
            dialog = 
               new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
                  .setOnCancelListener(new CancelListener(this))
                  .create();
            break;
         case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      
      return dialog;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      
      if (shareMenuEnabled)
      {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null)
         {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();   
            if (shareActionProvider != null)
            {
               shareActionProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$
               // The share intent is built here from the current track and is replaced only when
               // the menu is rebuilt.
               shareActionProvider.setShareIntent(buildShareIntent());
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }
      
      // Add the common menu items
      ActivityUtils.addCommonMenuItems(inflater, menu);
      
      // The refresh item is kept only when needRefreshAction is set; a spinner requested before
      // this point is shown now.
      if (needRefreshAction)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressWhenReady)
         {
            showProgressIndicator();
         }
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onDestroy()
   {
      LifecycleHelper.onDestroy(this);
      
      super.onDestroy();
      // The blink timer is stopped and any info fetch cancelled so neither keeps running against
      // this activity after destroy.
      blinkTimer.stop();
      AudioService service = audioService;
      if (trackInfoLoader != null)
      {
         trackInfoLoader.cancel(true);
         trackInfoLoader = null;
      }
      
      pendingTask = null;
      // Clearing audioService makes every later action see no service.
      audioService = null;
	
      if (backgroundImage != null)
      {
         // Releases the image loaded into the background in onCreate.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("deprecation")
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;

      switch (item.getItemId())
      {
         // The scroll position is saved first so bindListAdapter can restore it once the expanded
         // playlist is bound.
         case R.id.refresh:
            savePositionState();
            expandPlaylist();
            
            Analytics.trackEvent("Audio", "Refresh", "Audio59858"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Analytics.logEvent("Audio", "Refresh", null); //$NON-NLS-1$ //$NON-NLS-2$
            handled = true;
            break;

         case R.id.stop:
            if (audioService != null)
            {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
            handled = true;
            break;

         case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;

         // These two cases leave handled false, so the item is also passed to
         // ActivityUtils.handleMenuItem and possibly the superclass.
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
            
         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
            
         // Repeat items are handled only when a playlist exists; otherwise they go on to the
         // shared handlers.
         case R.id.repeat_mode_off:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
            
         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
            
         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;

         case R.id.goto_current_track:
            if (playlist != null)
            {
               AudioService service = audioService;
            }
            
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }

      // Items not handled here go to the shared menu handler, then to the superclass.
      if (!handled)
      {
         handled = ActivityUtils.handleMenuItem(this, item);
      }
      
      if (!handled)
      {
         return super.onOptionsItemSelected(item);
      }
      
      return true;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onPause()
   {
      LifecycleHelper.onPause(this);
      
      super.onPause ();

      // Saving on each pause gives bindListAdapter a recent scroll position to restore.
      savePositionState();
      
      retainingConfig = false;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      
      if (id == DIALOG_TRACK_INFO)
      {
         // Each section shows its heading, line and text only when its value is non-empty; the
         // title shows a placeholder instead of hiding.
         if (showingTrackInfo && (trackInfoView != null))
         {
            TextView textView;

            // Title
            textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textView != null)
            {
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
               {
                  textView.setText(trackInfoTitle);
               }
               else
               {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }
            
            // Artist
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.VISIBLE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistHeading != null)
               {
                  artistHeading.setVisibility(View.GONE);
               }
               if (artistLine != null)
               {
                  artistLine.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Album
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            textView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.VISIBLE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumHeading != null)
               {
                  albumHeading.setVisibility(View.GONE);
               }
               if (albumLine != null)
               {
                  albumLine.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Year
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            textView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.VISIBLE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearHeading != null)
               {
                  yearHeading.setVisibility(View.GONE);
               }
               if (yearLine != null)
               {
                  yearLine.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Shoutcast info
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastHeading != null)
               {
                  shoutcastHeading.setVisibility(View.GONE);
               }
               if (shoutcastLine != null)
               {
                  shoutcastLine.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Description
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            textView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.VISIBLE);
               }
               if (textView != null)
               {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
               
                  // Posted so the scroll runs after the new text is laid out.
                  final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null)
                  {
                     scrollView.post(new ScrollRunnable(this, scrollView));
                  }
               }
            }
            else
            {
               if (descriptionHeading != null)
               {
                  descriptionHeading.setVisibility(View.GONE);
               }
               if (descriptionLine != null)
               {
                  descriptionLine.setVisibility(View.GONE);
               }
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == DIALOG_TRACK_INFO_PROGRESS)
      {
         // Set up the dialog with the task information
         final AudioItem item = pendingTask;
         // Preparing the progress dialog starts the fetch. Live streams use InfoFetchTask on the
         // uri, assets are read through an AssetFileDescriptor, and all other items use
         // RemoteInfoTask. Each preparation starts a new fetch and replaces trackInfoLoader.
         if (item != null)
         {
            if (item.getTrackType().isLiveStream())
            {
               pendingTask = item;
               TrackInfoCallback infoCallback = new TrackInfoCallback(this, item);
               InfoFetchTask fetchTask = new InfoFetchTask(infoCallback);
               trackInfoLoader = fetchTask;
               fetchTask.execute(new String[]{item.getUri()});
            }
            else
            {
               pendingTask = item;
               InfoResultListener infoListener = new InfoResultListener(this, item);
               if (item.isAsset())
               {
                  MetadataTask metadataTask = new MetadataTask(infoListener);
                  trackInfoLoader = metadataTask;
                  try
                  {
                     String name = item.getUri();
                     String dirName = (playlist != null) ? playlist.getFolder() : null;
                     if (dirName != null && !"".equals(dirName)) //$NON-NLS-1$
                     {
                        name = dirName + "/" + name; //$NON-NLS-1$
                     }
                     // Asset uris are paths inside the assets, prefixed with the playlist folder
                     // when one is set; e.g. folder "f" and uri "a.mp3" open "f/a.mp3".
                     AssetFileDescriptor asset = getAssets().openFd(name);
                     metadataTask.execute(new AssetFileDescriptor[]{asset});
                  }
                  catch (IOException e)
                  {
                     // A failed open clears the loader and pending item and posts an error
                     // runnable for the item to the UI handler.
                     e.printStackTrace();
                     trackInfoLoader = null;
                     pendingTask = null;
                     if (uiHandler != null)
                     {
                        uiHandler.post(new PostErrorRunnable(this, item));
                     }
                  }
               }
               else
               {
                  RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
                  trackInfoLoader = remoteTask;
                  remoteTask.execute(new String[]{item.getUri()});
               }
            }
         }
         else
         {
            // With no pending item, a runnable is posted and the failure is logged.
            if (uiHandler != null)
            {
               uiHandler.post(new PostNullItemRunnable(this));
            }
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         }
      }
      else if (id == DIALOG_ABOUT)
      {
         DialogFactory.prepareDialog(dialog);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
      if (shuffleMenu != null)
      {
         SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
         if (shuffleSubmenu != null)
         {
            // Checks the submenu entries matching the stored shuffle and repeat modes; an
            // unexpected repeat mode checks the off entry.
            int itemId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
            MenuItem item = shuffleSubmenu.findItem(itemId);
            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }
      
      MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
      if (repeatMenu != null)
      {
         SubMenu repeatSubmenu = repeatMenu.getSubMenu();
         if (repeatSubmenu != null)
         {
            RepeatMode repeatMode = getRepeatMode();
            int itemId;
            switch (repeatMode)
            {
               case OFF:
                  itemId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  itemId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  itemId = R.id.repeat_mode_all;
                  break;
               default:
                  itemId = R.id.repeat_mode_off;
                  break;
            }
            
            MenuItem item = repeatSubmenu.findItem(itemId);
            if (item != null)
            {
               item.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
      
      // LifecycleHelper.onRestart is called only for expandable playlists.
      if (playlistExpandable)
      {
         LifecycleHelper.onRestart();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      // Restore the saved list position.
      listState = savedInstanceState.getParcelable("listState");
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onResume()
   {     
      super.onResume ();

      if (listState != null)
      {
         // Applied once and cleared so a later resume does not restore stale state.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      LifecycleHelper.onResume(this);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Set during a configuration change; onPause resets it.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      
      // Save the list position.
      listState = getListView().onSaveInstanceState();
      // Stored under the same key that onRestoreInstanceState reads back.
      outState.putParcelable("listState", listState);
      if (pendingTask != null)
      {
         outState.putParcelable("GettingTrackInfo", pendingTask);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      
      // The dialog scroll position is written only while the dialog is showing.
      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null)
         {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   @Override   
   protected void onStart()
   {
      super.onStart();

      LifecycleHelper.onStart(this);
      
      ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
      
      playerType = PodcastPreferences.getPlayerType(this);
      
      // Bind to service
      if ((isBound == false) && (bindRequested == false))
      {
         bindRequested = true;
         
         // The bind intent carries the START action and player type 0, the same type the play
         // button sends.
         Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
         // AudioCacheService is bound with the second connection at the same time.
         bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);
      }
      
      // Register intent broadcast receivers to listen for playback state changes
      if (audioServiceReceiver == null)
      {
         // Each receiver is registered only while null, and onStop unregisters and nulls it, so
         // each is registered once per start.
         IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.broadcast.ERROR"); //$NON-NLS-1$
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new Audio59858$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
         {
            registerReceiver(audioServiceReceiver, filter);   
         }
      }

      // Register intent broadcast receivers to listen for ringtone service results
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR"); //$NON-NLS-1$
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         ringtoneReceiver = new Audio59858$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter);   
         }
      }
	   
      // Register intent broadcast receivers to listen for playlist load events
      if (playlistReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
         filter.addAction("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new Audio59858$PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
         {
            registerReceiver(playlistReceiver, filter);   
         }
      }

      // Register intent broadcast receivers to listen for downloads to play
      if (cacheReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED"); //$NON-NLS-1$
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         // This receiver has no constructor taking the activity, so its field is set before
         // registering because onReceive uses it directly.
         cacheReceiver = new Audio59858$AudioCacheServiceReceiver();
         cacheReceiver.activity = this;
         registerReceiver(cacheReceiver, filter);
      }
	   
      // Brings the seek bar up to date with a service that may already be bound.
      refreshSeekBar();
      
      Analytics.startSession(this, "Audio"); //$NON-NLS-1$
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onStop()
   {
      super.onStop ();
      
      // The playlist is saved on stop unless the manager is already saving or expanding it.
      if (playlistExpandable) 
      {
         if (!Audio59858_PlaylistManager.isSavingOrExpanding(this))
         {
            savePlaylist();
         }
      }

      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      
      // Both connections are unbound together, only when isBound is set.
      if (isBound)
      {
         unbindService(serviceConnection);
         unbindService(playlistServiceConnection);
         isBound = false;
         bindRequested = false;
      }

      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      
      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      if (playlistReceiver != null)
      {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      
      if (cacheReceiver != null)
      {
         unregisterReceiver(cacheReceiver);
         cacheReceiver = null;
      }
      
      // The dropped view references are found again on the next start.
      trackTitleView = null;
      seekBar = null;
      
      // Hiding the spinner also clears any deferred spinner request.
      hideProgressIndicator();
      
      LifecycleHelper.onStop(this);
      
      Analytics.endSession(this);
   }

   @Override
   protected void onUserLeaveHint ()
   {
      AudioService player = audioService;
   }
}
