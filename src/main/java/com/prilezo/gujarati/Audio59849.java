/*
 * Builds this album's playlist in onCreate directly from its track resource arrays and shows it
 * with a PlaylistAdapter. onStart binds the playback and cache services, registers for
 * state-change broadcasts and starts a TrackCacheRefreshTask, and onStop undoes each of these.
 * Clicks and buttons become intents started on AudioService, and every broadcast calls
 * refreshSeekBar, which redraws the seek bar, times, title, blink state and buttons from the
 * service. Track info comes from the context menu: it stores the item and shows a progress dialog,
 * and preparing that dialog starts the fetch task.
 */
package com.prilezo.gujarati;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.File;
import java.io.IOException;

/**
 * Activity that lists the tracks of one album, built from its track arrays, and plays them through
 * a bound AudioService. It has what its helpers use: the list, the play controls, the seek bar and
 * time, the time that blinks while paused, the track info dialogs and the audio cache connection
 * with its refresh task. The controls only follow the service while it plays this same playlist
 * (see isSeekable).
 */
public class Audio59849 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Handed to the service with each playlist it takes over (see PlayerServiceConnection).
    */
   private static boolean sEnabled = true;

   /**
    * Set by the connections; the service references stay after a disconnect.
    */
   AudioService         audioService;
   boolean              playbackBound;
   AudioCacheService    cacheService;
   boolean              cacheBound;

   /**
    * Built once in onCreate and never replaced; playTrack hands this same object to the service.
    */
   Playlist             playlist;
   SeekBar              seekBar;
   private ImageView    backgroundImage;
   private ImageButton  playButton;
   private ImageButton  pauseButton;
   private TextView     totalTimeView;
   private TextView     trackTitleView;

   /**
    * The current time view, which BlinkTask shows and hides while playback is paused.
    */
   View                 blinkView;
   /**
    * hidePausedState resets this to false and forces the view visible, so stopping the blink never
    * leaves the time hidden.
    */
   boolean              blinkVisible;

   /**
    * Created with the activity on the main thread, so runnables posted here run there after the
    * current callback, such as onPrepareDialog, returns.
    */
   private final Handler uiHandler = new Handler();

   /**
    * Bound in onStart and unbound in onStop.
    */
   private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
   private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

   /**
    * Started by showPausedState and stopped by hidePausedState and onDestroy.
    */
   PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkTask(this));

   /**
    * Posted to update the seek bar progress once a second while playing.
    */
   Runnable progressUpdater = new ProgressUpdateTask(this);

   /**
    * Started in onStart and cancelled in onStop.
    */
   private TrackCacheRefreshTask cacheTask;

   /**
    * Follows the service's playback state while the activity is started.
    */
   private BroadcastReceiver stateReceiver = new BroadcastReceiver()
   {
      // Every broadcast that matches the filter, whatever its extras, leads to a full redraw.
      @Override
      public void onReceive(Context context, Intent intent)
      {
         refreshSeekBar();
      }
   };

   /* ------------------------- TRACK INFO DIALOG ------------------------- */

   boolean trackInfoShown;
   /**
    * Inflated only when DIALOG_TRACK_INFO is first created; showDialog reuses that dialog, so
    * onPrepareDialog must rewrite every field on each show.
    */
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog, set back to 0 before each show.
    */
   int scrollPosition;
   /**
    * Filled in before DIALOG_TRACK_INFO is shown; a null or empty value hides that field's row in
    * the dialog.
    */
   String trackTitle;
   String trackArtist;
   String trackAlbum;
   String trackGenre;
   String streamDetails;
   /**
    * The item's description, the last field of the dialog.
    */
   String trackImagePath;

   /**
    * The item whose info is being fetched; onPrepareDialog reads it.
    */
   AudioItem trackInfoItem;

   /**
    * The running info fetch. onDestroy cancels it.
    */
   TrackInfoTask trackInfoTask;

   /**
    * Ids for showDialog; id 0 is the About dialog that ActivityUtils shows.
    */
   static final int DIALOG_TRACK_INFO              = 2;
   static final int DIALOG_TRACK_INFO_PROGRESS     = 3;

   /**
    * Gives package code such as the connection helpers the private sEnabled flag, which is set
    * only at its declaration.
    */
   static boolean currentSelection()
   {
      return sEnabled;
   }

   /**
    * Checks if the playlist being shown in the list is the one being managed by the playback
    * service. Only then do the seek bar and the play and pause buttons follow the service.
    */
   final boolean isSeekable()
   {
      // Each call reads the service's playlist again, so the several calls in one refresh follow
      // the service as it is at that moment.
      return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   /**
    * Checks if the given track has been saved in the audio cache.
    */
   boolean isCachedLocally(String uri)
   {
      // An unbound cache or a null or empty uri counts as not cached without touching the disk;
      // otherwise the answer is whether a file exists at the path the cache service gives for the
      // uri.
      return (cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(cacheService.getPath(uri)).exists();
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // The list position is used directly as the playlist index.
      playTrack(position);
      Analytics.trackEvent("Audio", "Play", "Audio59849"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      super.onListItemClick (listView, view, position, id);
   }

   /**
    * Plays the track at the given position. Nothing is sent while the service is not connected.
    */
   void playTrack(int which)
   {
      if ((playlist != null) && (audioService != null))
      {
         // The index is set on the shared playlist before the service takes it, so the service
         // sees the chosen track as current; the TRACK_INDEX extra carries the same index with the
         // play intent.
         playlist.setCurrentIndex(which);
         audioService.setPlaylist(playlist);
         audioService.notifyPlaylistChanged();
         audioService.setContinuePlaying(false);
         // The action and the class both come from the bound service, so the play request goes to
         // that service class.
         Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         i.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", which); //$NON-NLS-1$
         startService(i);
      }
   }

   /**
    * Updates the play/pause buttons: pause shows only while the service plays this playlist.
    */
   void updatePlaybackControls()
   {
      // isSeekable is checked first, so isPlaying is only called on a connected service.
      boolean showPause = isSeekable() && audioService.isPlaying();
      if (playButton != null)
      {
         playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
      }
      if (pauseButton != null)
      {
         pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
      }
   }

   void setElapsedText(String currentTime)
   {
      // The time view is cast to TextView, so time_current in the layout must stay a TextView.
      if (blinkView != null)
      {
         ((TextView) blinkView).setText(currentTime);
      }
   }

   /**
    * Starts the blinking of the current time.
    */
   void showPausedState()
   {
      // refreshSeekBar calls this on every refresh while paused, not only when pausing begins.
      blinkTimer.start();
   }

   /**
    * Stops the blinking and makes sure the current time is shown.
    */
   void hidePausedState()
   {
      blinkTimer.stop();
      blinkVisible = false;
      if (blinkView != null)
      {
         blinkView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Shows the service's track, position and state on the seek bar, the times, the title and the
    * buttons.
    */
   final void refreshSeekBar()
   {
      if (seekBar != null)
      {
         // Removing any pending update first keeps a single progress loop, since progressUpdater
         // posts itself again while playing.
         seekBar.removeCallbacks(progressUpdater);
         // The seek bar is enabled only while the service is playing this playlist.
         seekBar.setEnabled(isSeekable());
         if (isSeekable() && audioService.hasCurrentTrack())
         {
            seekBar.setMax(audioService.getDuration());
            totalTimeView.setText(TimeFormatter.format(audioService.getDuration()));
            trackTitleView.setText(audioService.getNowPlayingText());
            // Sets the progress and the current time, and posts itself again while playing.
            progressUpdater.run();
         }
         else
         {
            // The total time and title views are left as they are here, so they keep whatever was
            // last shown.
            seekBar.setProgress(0);
            setElapsedText("0:00"); //$NON-NLS-1$
         }
         // A new listener replaces the previous one on every refresh.
         seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
      }

      // This runs even without a seek bar, so the blinking and the buttons still follow the
      // service.
      if (isSeekable() && audioService.isPaused())
      {
         showPausedState();
      }
      else
      {
         hidePausedState();
      }
      updatePlaybackControls();
   }

   @Override
   public void onClick(View v)
   {
      // All buttons do nothing until the playback service connects; play restarts the playlist's
      // current index, and playTrack itself does nothing without a playlist.
      if ((v != null) && (audioService != null))
      {
         switch (v.getId())
         {
            case R.id.play:
               playTrack(playlist != null ? playlist.getCurrentIndex() : 0);
               break;
            case R.id.pause:
               startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               break;
            case R.id.stop:
               startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               break;
            case R.id.prev:
               // Previous and next are sent only while the service plays this playlist, so they
               // never move another screen's playback.
               if (isSeekable())
               {
                  startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
               }
               break;
            case R.id.next:
               if (isSeekable())
               {
                  startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
      // The item id carries the list row and the group id the action (see onCreateContextMenu).
      if (item.getGroupId() == 6 && playlist != null) // Show Track Info
      {
         // A row that is no longer in the list leaves the item null, and onPrepareDialog then
         // reports that no track info could be got.
         trackInfoItem = playlist.getItem(item.getItemId());
         showDialog(DIALOG_TRACK_INFO_PROGRESS);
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

      ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
      if (vs != null)
      {
         // The controls are inflated into the stub before any control is looked up; -1 is
         // View.NO_ID, so the inflated root keeps the id from its own layout.
         vs.setLayoutResource(R.layout.music_controls);
         vs.setInflatedId(-1);
         vs.inflate();
      }
      playButton = (ImageButton) findViewById(R.id.play);
      pauseButton = (ImageButton) findViewById(R.id.pause);
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      blinkView = findViewById(R.id.time_current);
      totalTimeView = (TextView) findViewById(R.id.time_total);
      trackTitleView = (TextView) findViewById(R.id.track_title);

      // Set up button listeners
      for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next})
      {
         // The lookups are not null-checked, so music_controls must contain the four buttons and
         // both indicator boxes.
         findViewById(id).setOnClickListener(this);
      }
      // Shuffle and repeat need playlist modes this screen does not have.
      findViewById(R.id.indicator_shuffle_box).setVisibility(View.GONE);
      findViewById(R.id.indicator_repeat_box).setVisibility(View.GONE);

      // Set up context menu on the list
      registerForContextMenu(getListView());

      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null)
      {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59849_background_image);
      }

      // The album has no playlist manager: its list is built from the track arrays.
      playlist = new PlaylistExpander(this)
         .setPath("Audio59849/playlist_456958_492409_59849") //$NON-NLS-1$
         .setTrackResources(this, R.array.Audio59849_track_files,
                  R.array.Audio59849_track_titles,
                  R.array.Audio59849_track_descriptions,
                  R.array.Audio59849_track_types)
         .setLoadMode(PlaylistLoadMode.AUTOMATIC)
         .setOwnerClassName(getClass().getName())
         .build();
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59849));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, v, menuInfo);
      // The cast holds because the list view is the only view registered for context menus here.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

      AudioItem item = (playlist != null) ? playlist.getItem(info.position) : null;
      if (item != null)
      {
         menu.setHeaderTitle(item.getTitle());
         // Group 6 marks the track info action and the row rides in the item id; for example a
         // long press on row 3 adds an item with group 6 and id 3, which onContextItemSelected
         // turns back into playlist item 3.
         menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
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
         case DIALOG_TRACK_INFO:
            // Inflated without a parent because the dialog supplies its own frame.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog =
               new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                  .setOnCancelListener(new DialogCancelListener(this))
                  .create();
            break;
         case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelTrackInfoDialogListener, while the
            // running fetch stays reachable through trackInfoTask.
            progressDialog.setOnCancelListener(new CancelTrackInfoDialogListener(this));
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
   protected void onDestroy()
   {
      super.onDestroy();
      // The timer is stopped here as well as through hidePausedState in onStop.
      blinkTimer.stop();
      // Cancels any running info fetch and drops the background image's drawables.
      if (trackInfoTask != null)
      {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      trackInfoItem = null;

      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage = null;
      }
   }

   /**
    * Shows a track info field with its heading and divider when it is not empty, and hides all
    * three otherwise.
    */
   private void showTrackInfoField(int headingId, int lineId, int textId, String text)
   {
      // An empty string is treated like null, so heading, divider and text all disappear together.
      int visibility = ((text != null) && (text.length() > 0)) ? View.VISIBLE : View.GONE;
      trackInfoView.findViewById(headingId).setVisibility(visibility);
      trackInfoView.findViewById(lineId).setVisibility(visibility);
      ((TextView) trackInfoView.findViewById(textId)).setText(text);
      trackInfoView.findViewById(textId).setVisibility(visibility);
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
         // Unless trackInfoShown is set and the view exists, nothing is rewritten and the dialog
         // keeps its previous contents.
         if (trackInfoShown && (trackInfoView != null))
         {
            // The title always shows, falling back to track_has_no_title.
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                  ((trackTitle != null) && (trackTitle.length() > 0)) ? trackTitle : getString(R.string.track_has_no_title));
            showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
            showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
            showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, streamDetails);
            showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackImagePath);

            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            // Posted, so it runs after the dialog's pending layout.
            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
         }
      }
      else if (id == DIALOG_TRACK_INFO_PROGRESS)
      {
         // Preparing the progress dialog starts the fetch. Live streams use InfoFetchTask on the
         // uri, assets are read through an AssetFileDescriptor, and all other items use
         // RemoteInfoTask.
         final AudioItem item = trackInfoItem;
         if (item != null)
         {
            // Each branch stores its task in trackInfoTask before executing it, so onDestroy can
            // cancel whichever fetch is running.
            if (item.getTrackType().isLiveStream())
            {
               InfoFetchTask fetchTask = new InfoFetchTask(new TrackInfoListener(this, item));
               trackInfoTask = fetchTask;
               fetchTask.execute(new String[]{item.getUri()});
            }
            else
            {
               MetadataTrackInfoListener infoListener = new MetadataTrackInfoListener(this, item);
               if (item.isAsset())
               {
                  MetadataTask metadataTask = new MetadataTask(infoListener);
                  trackInfoTask = metadataTask;
                  try
                  {
                     // Asset names are relative to the playlist folder.
                     AssetFileDescriptor asset = getAssets().openFd(playlist.getFolder() + "/" + item.getUri()); //$NON-NLS-1$
                     // For example a folder "f" and a uri "a.mp3" open the asset "f/a.mp3".
                     metadataTask.execute(new AssetFileDescriptor[]{asset});
                  }
                  catch (IOException e)
                  {
                     e.printStackTrace();
                     // Posted rather than run at once, so the error is reported after
                     // onPrepareDialog has returned.
                     uiHandler.post(new TrackInfoErrorRunnable(this, item));
                  }
               }
               else
               {
                  RemoteInfoTask remoteTask = new RemoteInfoTask(infoListener);
                  trackInfoTask = remoteTask;
                  remoteTask.execute(new String[]{item.getUri()});
               }
            }
         }
         else
         {
            // Nothing is fetched for a missing item; the toast is posted so it shows after the
            // dialog preparation returns.
            uiHandler.post(new ToastTrackInfoRunnable(this));
            Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onStart()
   {
      super.onStart();

      // Bind to the services
      Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
      intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
      // BIND_AUTO_CREATE creates the service when it is not yet running, and the PLAYER_TYPE extra
      // travels in the bind intent.
      bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

      // Register to listen for playback state changes
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED"); //$NON-NLS-1$
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // Registered before the first refresh below, so a state change after this point is not
      // missed.
      registerReceiver(stateReceiver, filter);

      // Brings the cache entries of the list in line with the files and the playback.
      cacheTask = new TrackCacheRefreshTask();
      // The task holds this activity while it runs; onStop cancels it so it does not outlive the
      // started screen.
      cacheTask.activity = this;
      cacheTask.execute();

      // Draws the current state at once; until the service connects, isSeekable is false and the
      // screen shows the stopped state.
      refreshSeekBar();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      // onStart always sets cacheTask before onStop can run, so it is not null-checked here.
      cacheTask.cancel(true);
      cacheTask = null;

      // Both services are unbound unconditionally, matching the unconditional binds in onStart.
      unbindService(serviceConnection);
      unbindService(cacheServiceConnection);
      playbackBound = false;
      cacheBound = false;

      unregisterReceiver(stateReceiver);
      // Stops the progress loop while the screen is not visible; seekBar is not null-checked here,
      // so the layout must have one.
      seekBar.removeCallbacks(progressUpdater);
      hidePausedState();
   }
}
