/*
 * Lists this album's tracks, which come from Audio59854_PlaylistManager, and plays them through a
 * bound AudioService. onCreate asks the manager to LOAD the saved list. The receiver registered in
 * onStart takes a loaded or expanded list, or on PLAYLIST_NOT_LOADED builds one from the track
 * arrays and has the manager expand and save it; only once a list exists is the audio service
 * bound. Other broadcasts redraw the seek bar, times, title, blink state and buttons from the
 * service. Track info is fetched from the context menu through a progress dialog whose preparation
 * starts the fetch.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;

/**
 * Activity that lists the tracks of one album, loaded through Audio59854_PlaylistManager, and plays
 * them through a bound AudioService. It has what its helpers use: the list, the play controls, the
 * seek bar and time, the time that blinks while paused, the track info dialogs and the audio cache
 * connection. The controls only follow the service while it plays this same playlist (see
 * isPlayingThisPlaylist).
 */
public class Audio59854 extends SherlockListActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
   /**
    * Handed to the service with each playlist it takes over (see AudioServiceConnection).
    */
   static boolean sEnabled = true;

   /**
    * Set by the connections; the service references stay after a disconnect.
    */
   AudioService         audioService;
   boolean              audioServiceBound;
   AudioCacheService    cacheService;
   boolean              cacheServiceBound;
   /**
    * The audio service is bound once the list is there, so that its connection can hand the list
    * over. Set when bindService is called and cleared when onStop unbinds.
    */
   private boolean      bindRequested;

   /**
    * True only when the activity starts without saved state: the connection then starts the first
    * track once.
    */
   boolean              autoPlay;

   /**
    * Null until the playlist manager reports a list, and replaced, together with the list adapter,
    * each time a LOADED or EXPANDED broadcast arrives.
    */
   Playlist             playlist;
   SeekBar              seekBar;
   private ImageView    backgroundImage;
   private ImageButton  playButton;
   private ImageButton  pauseButton;
   private TextView     totalTimeView;
   private TextView     trackTitleView;

   /**
    * The current time view, which ToggleVisibilityRunnable shows and hides while playback is paused.
    */
   View                 blinkView;
   boolean              blinkVisible;

   /**
    * Created with the activity on the main thread, so runnables posted here run there after the
    * current callback, such as onPrepareDialog, returns.
    */
   private final Handler uiHandler = new Handler();

   /**
    * Bound in onStart and unbound in onStop.
    */
   private ServiceConnection serviceConnection = new AudioServiceConnection(this);
   private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection(this);

   /**
    * Started by showPausedState and stopped by hidePausedState and onDestroy.
    */
   PeriodicTimer blinkTimer = new PeriodicTimer(new ToggleVisibilityRunnable(this));

   /**
    * Posted to update the seek bar progress once a second while playing.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable(this);

   /**
    * Takes the list from the playlist manager and follows the service's playback state while the
    * activity is started.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         // The filter registered in onStart allows only STATE_CHANGED and the three playlist
         // manager results, so the final branch handles STATE_CHANGED.
         String action = intent.getAction();
         if ("com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) //$NON-NLS-1$
         {
            // A failed load leads to an EXPAND request; the EXPANDED broadcast that follows is
            // handled by the next branch.
            expandPlaylist();
         }
         else if ("com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) //$NON-NLS-1$
                  || "com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) //$NON-NLS-1$
         {
            // Read from the manager's static current playlist, which expandPlaylist also writes.
            playlist = Audio59854_PlaylistManager.getCurrentPlaylist();
            setListAdapter(new PlaylistAdapter(Audio59854.this, playlist, R.layout.audio_list_row_audio59854));
            // A second LOADED or EXPANDED while started binds nothing new, since bindRequested is
            // already set.
            bindAudioService();
         }
         else
         {
            refreshSeekBar();
         }
      }
   };

   /* ------------------------- TRACK INFO DIALOG ------------------------- */

   boolean trackInfoShown;
   private View trackInfoView;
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
    * Checks if the playlist being shown in the list is the one being managed by the playback
    * service. Only then do the seek bar and the play and pause buttons follow the service.
    */
   final boolean isPlayingThisPlaylist()
   {
      // Each call reads the service's playlist again, so the several calls in one refresh follow
      // the service as it is at that moment.
      return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   /**
    * Asks the playlist manager to build the list from the track arrays, expanding its remote list,
    * and to save it.
    */
   final void expandPlaylist()
   {
      // The unexpanded list is stored in the manager before the request is sent; the track arrays
      // go along only as resource ids, not as the built list.
      Audio59854_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
         .setPath("Audio59854/playlist_456958_492409_59854") //$NON-NLS-1$
         .setLoadMode(PlaylistLoadMode.AUTOMATIC)
         .setOwnerClassName(getClass().getName())
         .build());
      Intent intent = new Intent("com.prilezo.gujarati.Audio59854.PlaylistManager.action.EXPAND", null, //$NON-NLS-1$
               getApplicationContext(), Audio59854_PlaylistManager.class);
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59854_track_files); //$NON-NLS-1$
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59854_track_titles); //$NON-NLS-1$
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59854_track_descriptions); //$NON-NLS-1$
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59854_track_types); //$NON-NLS-1$
      // Must be the same file name that the LOAD request in onCreate uses.
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59854_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
      // The manager is asked to save the expanded list, so a later LOAD with the same file name
      // can find it.
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
      startService(intent);
   }

   private void bindAudioService()
   {
      // Binding waits for a list and happens at most once per start. On a fresh start onStart
      // calls this while the list is still null and nothing happens; the receiver calls it again
      // when the list arrives.
      if (!bindRequested && (playlist != null))
      {
         bindRequested = true;
         Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
         intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }
   }

   /**
    * Plays the first track when the service was asked to start (see AudioServiceConnection).
    */
   void playFirstTrack()
   {
      // audioService must already be connected here, as it is not null-checked.
      if (audioService.isStartRequested())
      {
         // Always starts at track 0, whatever index the playlist had.
         playTrack(0);
      }
   }

   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // The list position is used directly as the playlist index.
      playTrack(position);
      Analytics.trackEvent("Audio", "Play", "Audio59854"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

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
      // isPlayingThisPlaylist is checked first, so isPlaying is only called on a connected
      // service.
      boolean showPause = isPlayingThisPlaylist() && audioService.isPlaying();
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
         seekBar.setEnabled(isPlayingThisPlaylist());
         if (isPlayingThisPlaylist() && audioService.hasCurrentTrack())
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
         // This activity is itself the listener, so drags reach onProgressChanged below.
         seekBar.setOnSeekBarChangeListener(this);
      }

      // This runs even without a seek bar, so the blinking and the buttons still follow the
      // service.
      if (isPlayingThisPlaylist() && audioService.isPaused())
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
   public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
   {
      // Only user drags act here; the time label follows the thumb, and the service seeks only when
      // it plays this playlist.
      if (fromUser && (audioService != null))
      {
         if (isPlayingThisPlaylist())
         {
            audioService.seekTo(progress);
         }
         // The label shows the dragged position even when the service did not seek because another
         // playlist is playing.
         setElapsedText(TimeFormatter.format(progress));
      }
   }

   /**
    * Nothing is needed at touch start or end, since each progress change already seeks.
    */
   @Override
   public void onStartTrackingTouch(SeekBar bar)
   {
   }

   @Override
   public void onStopTrackingTouch(SeekBar bar)
   {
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
               if (isPlayingThisPlaylist())
               {
                  startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
               }
               break;
            case R.id.next:
               if (isPlayingThisPlaylist())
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
         // The progress dialog's preparation in onPrepareDialog starts the fetch for
         // trackInfoItem.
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
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59854_background_image);
      }

      // Only a fresh start may start playback automatically.
      autoPlay = (savedInstanceState == null);

      // Ask the playlist manager for the saved list; the receiver takes it, or has it built when
      // there is none younger than a day.
      Intent intent = new Intent("com.prilezo.gujarati.Audio59854.PlaylistManager.action.LOAD", null, this, //$NON-NLS-1$
            Audio59854_PlaylistManager.class);
      // The reply comes back as one of the three PLAYLIST broadcasts, which the receiver
      // registered in onStart handles.
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59854_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
      intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); //$NON-NLS-1$
      startService(intent);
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

      // Until the playlist manager has answered, playlist is null and no menu item is added.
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
                  .setPositiveButton(android.R.string.ok, new DialogOkListener59854(this))
                  .setOnCancelListener(new DialogCancelListener59854(this))
                  .create();
            break;
         case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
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
               InfoFetchTask fetchTask = new InfoFetchTask(new StreamInfoTrackListener(this, item));
               trackInfoTask = fetchTask;
               fetchTask.execute(new String[]{item.getUri()});
            }
            else
            {
               MetadataTrackInfoListener59854 infoListener = new MetadataTrackInfoListener59854(this, item);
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
                     uiHandler.post(new TrackInfoErrorRunnable59854(this, item));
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
            uiHandler.post(new ToastTrackInfoRunnable59854(this));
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
      bindAudioService();
      // The cache service does not wait for the list and is bound on every start.
      bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

      // Register to listen for playback state changes and playlist manager results
      IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED"); //$NON-NLS-1$
      filter.addAction("com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
      filter.addAction("com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
      filter.addAction("com.prilezo.gujarati.Audio59854.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      // One receiver takes both the playback state broadcasts and the three playlist manager
      // results.
      registerReceiver(receiver, filter);

      // Draws the current state at once; until the service connects and plays this playlist, the
      // stopped state is shown.
      refreshSeekBar();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onStop()
   {
      super.onStop();

      // A screen stopped before any list arrived never bound the audio service, so it is unbound
      // only when a bind was made; clearing the flag lets the next onStart bind again.
      if (bindRequested)
      {
         unbindService(serviceConnection);
         bindRequested = false;
      }
      // The cache service is bound on every start, so it is unbound unconditionally.
      unbindService(cacheServiceConnection);
      audioServiceBound = false;
      cacheServiceBound = false;

      unregisterReceiver(receiver);
      // Stops the progress loop while the screen is not visible; seekBar is not null-checked here,
      // so the layout must have one.
      seekBar.removeCallbacks(progressUpdater);
      hidePausedState();
   }
}
