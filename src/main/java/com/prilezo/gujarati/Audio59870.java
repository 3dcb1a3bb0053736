/*
 * Shows one playlist's tracks and plays them through a bound AudioService, with an
 * AudioCacheService bound alongside for cached-file checks. In onCreate the playlist is either
 * built directly from the track resource arrays or requested from Audio59870_PlaylistManager,
 * whose broadcasts return it (LOADED or EXPANDED) or trigger expandPlaylist (NOT_LOADED).
 * restoreListState installs it in the adapter and, once per fresh start, may start track 0.
 * Service broadcasts update the seek bar, times, title and buttons only while the service plays
 * this playlist, and the receivers and bindings live from onStart to onStop. A context-menu item
 * records trackInfoItem, dialog 3 starts a fetch chosen by track type, and dialog 2 then shows the
 * results.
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
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
 * List screen for one playlist, the sibling of Audio59872 with the members its own helpers use: it
 * lists the tracks, plays them through AudioService while bound between onStart and onStop, shows
 * the seek bar and times (the current time blinks while paused) and the track-info dialogs, 3 while
 * the info is fetched and then 2. The playlist comes from Audio59870_PlaylistManager.
 */
public class Audio59870 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Created with dialog 2 in onCreateDialog and filled again in each onPrepareDialog.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Shown by dialog 2: a null or empty title falls back to track_has_no_title, and null or empty
	 * optional fields are hidden.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * The item whose info dialog 3 fetches; set by onContextItemSelected and cleared in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Held so onDestroy can cancel the running fetch; cleared when an asset cannot be opened.
	 */
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	/** True only after a fresh create, until the first list setup with the service has run. */
	boolean needsInitialSync;
	/**
	 * Set by onCreate or by the playlist manager broadcast; null until one of them runs.
	 */
	Playlist playlist;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageButton playButton, pauseButton;
	AudioService audioService;
	/**
	 * Never set to true in this class; onStop unbinds only when it is true and then clears both
	 * flags.
	 */
	boolean connected = false;
	/** Set as soon as a bind is issued, so onStart does not bind a second time. */
	private boolean bindRequested = false;
	/**
	 * Null until the cache connection supplies it; isCached is false while it is null.
	 */
	AudioCacheService cacheService;
	boolean serviceBound;
	private CacheSyncTask cacheSyncTask;
	/** The blink flag of ToggleVisibilityRunnable59870. */
	boolean autoStart = false;
	/**
	 * Created with the activity, so posted error runnables run on its thread once onPrepareDialog
	 * has returned.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection serviceConnection = new PlaybackServiceConnection59870(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection59870(this);
	/**
	 * Runs ToggleVisibilityRunnable59870 while paused; the receiver stops it on other states and
	 * onStop stops it too.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new ToggleVisibilityRunnable59870(this));
	/**
	 * Posted on the seek bar 1000 ms after a refresh that finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable59870(this);

	/** Playback state and now-playing text from AudioService, for this screen's playlist only. */
	private final BroadcastReceiver audioServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// audioService is therefore non-null in every branch below.
			if (!canSeek()) {
				return;
			}
			final String action = intent.getAction();
			if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
				// The STATE extra is read as a PlaybackState constant name.
				final PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.prilezo.gujarati.extra.STATE"));
				// The blink runs only while paused; every other state stops it and shows the time.
				if (state == PlaybackState.Paused) {
					updatePlayPauseButtons(false);
					blinkTimer.start();
				}
				else {
					blinkTimer.stop();
					if (timeCurrent != null) timeCurrent.setVisibility(View.VISIBLE);
					// Playing rereads everything from the service; Preparing sets the title,
					// resets bar and time and shows pause; any other state resets them and shows
					// play.
					if (state == PlaybackState.Playing) {
						updatePlayerViews();
					}
					else {
						if (state == PlaybackState.Preparing) setTrackTitle(audioService.getNowPlayingText());
						if (seekBar != null) seekBar.setProgress(0);
						setCurrentTime("0:00");
						updatePlayPauseButtons(state == PlaybackState.Preparing);
					}
				}
				// Rows are redrawn so their playback state matches.
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing position extra counts as 0.
				int position = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
				if (seekBar != null) seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.format(position));
			}
			else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
				// A null or empty text shows the no_track string instead.
				setTrackTitle(text == null || text.length() == 0 ? getString(R.string.no_track) : text);
			}
			else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
				// An error message replaces the title; a missing message changes nothing.
				if (message != null) setTrackTitle(message);
			}
		}
	};

	/** The playlist from the manager: a stored one is shown, with none it is expanded first. */
	private final BroadcastReceiver playlistManagerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Actions are matched by suffix, which the filter in onStart already narrows to this
			// manager.
			if (action.endsWith(".PLAYLIST_LOADED") || action.endsWith(".PLAYLIST_EXPANDED")) {
				Playlist loaded = Audio59870_PlaylistManager.getCurrentPlaylist();
				// A broadcast without a current playlist in the manager changes nothing.
				if (loaded != null) {
					playlist = loaded;
					restoreListState(getListView());
				}
			}
			else if (action.endsWith(".PLAYLIST_NOT_LOADED")) {
				// The manager then sends PLAYLIST_EXPANDED, which returns to the first branch.
				expandPlaylist();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own layout id.
			stub.setInflatedId(-1);
			stub.inflate();
		}
		playButton = (ImageButton) findViewById(R.id.play);
		// play and pause exist in music_controls, so their listeners are set without checks.
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		findViewById(R.id.prev).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		// Shuffle and repeat need playlist modes this screen does not have.
		findViewById(R.id.indicator_shuffle_box).setVisibility(View.GONE);
		findViewById(R.id.indicator_repeat_box).setVisibility(View.GONE);
		registerForContextMenu(getListView());
		ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59870_background_image);
		// Only a fresh start may start playback in restoreListState.
		needsInitialSync = savedInstanceState == null;
		// While the manager is busy no new load is started; its broadcast delivers the playlist.
		if (!Audio59870_PlaylistManager.isLoadingOrExpanding(this)) {
			// When the arrays are expandable the manager loads the stored playlist; otherwise the
			// playlist is built here from the arrays and shown at once.
			if (Playlist.isExpandable(this, R.array.Audio59870_track_types, R.array.Audio59870_track_files)) {
				Intent intent = new Intent("com.prilezo.gujarati.Audio59870.PlaylistManager.action.LOAD", null, this, Audio59870_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59870_playlist.json");
				// 86400000 ms is 24 hours.
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				startService(intent);
			}
			else {
				playlist = new PlaylistExpander(this)
				.setPath("Audio59870/playlist_456958_492409_59870")
				.setTrackResources(this, R.array.Audio59870_track_files, R.array.Audio59870_track_titles, R.array.Audio59870_track_descriptions, R.array.Audio59870_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setOwnerClassName(getClass().getName())
				.build();
				// The activity is not started yet here, so audioService is null and no auto-play
				// happens in this call.
				restoreListState(getListView());
			}
		}
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/** Asks the manager to fill the base playlist from the resource arrays and to save it. */
	final void expandPlaylist() {
		// The base playlist is handed to the manager before the EXPAND intent is sent.
		Audio59870_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
				.setPath("Audio59870/playlist_456958_492409_59870")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setOwnerClassName(getClass().getName())
				.build());
		Intent intent = new Intent("com.prilezo.gujarati.Audio59870.PlaylistManager.action.EXPAND", null, this, Audio59870_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59870_track_files);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59870_track_titles);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59870_track_descriptions);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59870_track_types);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59870_playlist.json");
		// Saving after expanding lets the next LOAD read the stored file.
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	/**
	 * Sets the list adapter and, on a fresh start, starts the first track when the service asks for
	 * it or plays another playlist.
	 */
	void restoreListState(ListView listView) {
		// The adapter is created once; later calls only swap its playlist.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59870));
		}
		else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
		if (needsInitialSync && playlist != null && audioService != null) {
			// && binds tighter than ||, so this is isStartRequested, or playing another playlist;
			// a service paused or idle on any playlist does not auto-play unless a start was
			// requested.
			if (audioService.isStartRequested() || audioService.isPlaying() && !playlist.isSamePlaylist(audioService.getPlaylist())) {
				playTrack(0);
			}
			// Cleared once checked, so later broadcasts never restart playback.
			needsInitialSync = false;
		}
	}

	/** Whether the service plays this screen's playlist, so that seeking moves its track. */
	final boolean canSeek() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Whether the cached copy of the given URI exists on storage. */
	static boolean isCached(Audio59870 activity, String uri) {
		// Static, taking the activity; an empty URI returns false without touching storage.
		return activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getPath(uri)).exists();
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// The index is kept even without a service, so a later play press resumes from it.
			playlist.setCurrentIndex(trackIndex);
		}
		// Nothing is sent when the row has no item or the service is not bound.
		if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setContinuePlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so that updatePlayerViews rereads the now-playing title from the service.
			trackTitleView = null;
			// Refreshed at once; the service is already bound on this path.
			updatePlayerViews();
		}
	}

	/** Seek bar, times, title and play/pause buttons from the service, while it plays this playlist. */
	final void updatePlayerViews() {
		// Looked up on every call; onStop does not clear it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// Another playlist or no service only disables the bar; the times, title and buttons stay
		// as they are.
		if (!canSeek()) {
			seekBar.setEnabled(false);
			return;
		}
		seekBar.setEnabled(true);
		if (audioService.hasCurrentTrack()) {
			// Max and progress use the service's own units.
			seekBar.setMax(audioService.getDuration());
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			// Math.max turns a position of -1 into 0 for the bar.
			seekBar.setProgress(Math.max(audioService.getPosition(), 0));
			setCurrentTime(TimeFormatter.format(audioService.getPosition()));
			setTotalTime(TimeFormatter.format(audioService.getDuration()));
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressUpdater, 1000L);
			}
		}
		else {
			seekBar.setProgress(0);
		}
		// The listener is replaced on each refresh.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener59870(this));
		updatePlayPauseButtons(audioService.isPlaying());
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of play and pause is visible.
		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	void setCurrentTime(String text) {
		// Each text view is looked up on first use and then cached.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		timeCurrent.setText(text);
	}

	private void setTotalTime(String text) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		timeTotal.setText(text);
	}

	private void setTrackTitle(String text) {
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		trackTitleView.setText(text);
	}

	@Override
	public void onClick(View view) {
		// Clicks before the service is bound are ignored.
		if (audioService == null) {
			return;
		}
		final int id = view.getId();
		// Play sends this playlist and the stored index, or 0 without a playlist.
		if (id == R.id.play) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			startService(intent);
			Analytics.trackEvent("Audio", "Play", "Audio59870");
		}
		else if (id == R.id.pause) {
			// Pause and stop apply to whatever the service plays.
			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		}
		else if (id == R.id.stop) {
			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		}
		else if (id == R.id.prev && canSeek()) {
			startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
		}
		else if (id == R.id.next && canSeek()) {
			startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Playback starts before the base-class handling.
		playTrack(position);
		Analytics.trackEvent("Audio", "Play", "Audio59870");
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// A row with no item in the playlist gets no menu entries.
		AudioItem item = playlist != null ? playlist.getItem(info.position) : null;
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			// The row position becomes the item id that onContextItemSelected reads back.
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if (item.getGroupId() != 6) {
			return super.onContextItemSelected(item);
		}
		// A row that is no longer in the list gives no item; dialog 3 then reports it.
		trackInfoItem = playlist != null ? playlist.getItem(item.getItemId()) : null;
		showDialog(3);
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 3 is the progress dialog shown while track info is fetched, 2 is the result.
		if (id == 3) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskDialogListener.
			progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			return progressDialog;
		}
		if (id == 2) {
			// Inflated once, when the dialog is first created; later shows only refill it.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener59870(this))
					.setOnCancelListener(new DialogCancelListener59870(this))
					.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The fields are filled only while showingTrackInfo is true, which is not set in this
		// class.
		if (id == 2 && showingTrackInfo && trackInfoView != null) {
			TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
			title.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
			// Each optional field shows its heading, rule and text only when non-empty.
			showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
			showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
			showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
			showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
			showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			// Posted so the offset is applied after the view is laid out.
			scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
		}
		else if (id == 3) {
			final AudioItem item = trackInfoItem;
			// The fetch depends on the item: live stream, bundled asset or remote file. Each keeps
			// trackInfoTask set so onDestroy and dialog 3's cancel can stop it.
			if (item == null) {
				// Posted so the error appears after onPrepareDialog returns; the event is also
				// logged.
				handler.post(new TrackInfoErrorToastRunnable(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
			else if (item.getTrackType().isLiveStream()) {
				// Streams are fetched by URI with InfoFetchTask.
				InfoFetchTask task = new InfoFetchTask(new TrackInfoListener59870(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			}
			else if (item.isAsset()) {
				MetadataTask task = new MetadataTask(new MetadataListener(this, item));
				trackInfoTask = task;
				try {
					// Assets are opened under the playlist folder: folder "f" and uri "a.mp3" open
					// "f/a.mp3".
					task.execute(getAssets().openFd(playlist.getFolder() + "/" + item.getUri()));
				}
				catch (IOException ex) {
					// The dialog then shows the item's own title and description.
					trackInfoTask = null;
					handler.post(new EmptyTrackInfoRunnable(this, item));
				}
			}
			else {
				// Any other item is fetched by URI with RemoteInfoTask.
				RemoteInfoTask task = new RemoteInfoTask(new MetadataListener(this, item));
				trackInfoTask = task;
				task.execute(item.getUri());
			}
		}
	}

	private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
		// A null or empty value gives GONE for heading, line and text alike.
		int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		text.setText(value);
		text.setVisibility(visibility);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding is paired with the unbind in onStop.
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
			// PLAYER_TYPE 0 is sent with the START action.
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The rows' cache states are brought in line with the cache files and the player.
		cacheSyncTask = new CacheSyncTask();
		cacheSyncTask.audio = this;
		// A new task runs on every start, and onStop cancels it.
		cacheSyncTask.execute();
		IntentFilter audioServiceFilter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
		audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
		audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
		audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.ERROR");
		audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered on every onStart and unregistered on every onStop, so the pairs match.
		registerReceiver(audioServiceReceiver, audioServiceFilter);
		IntentFilter playlistManagerFilter = new IntentFilter("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_LOADED");
		playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59870.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(playlistManagerReceiver, playlistManagerFilter);
		// Refreshed on start; the bar stays disabled until the service plays this playlist.
		updatePlayerViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cacheSyncTask != null) {
			// cancel(true) may interrupt the running sync.
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Only a completed connection is unbound.
		if (connected) {
			unbindService(serviceConnection);
			unbindService(cacheServiceConnection);
			connected = false;
			bindRequested = false;
		}
		// Unregistered unconditionally, matching the unconditional registration in onStart.
		unregisterReceiver(audioServiceReceiver);
		unregisterReceiver(playlistManagerReceiver);
		blinkTimer.stop();
		// The title view is looked up again, and the title reread, on the next refresh.
		trackTitleView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (trackInfoTask != null) {
			// cancel(true) may interrupt a fetch still running.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		// Dropped so no reference to the service outlives the activity.
		audioService = null;
	}
}
