/*
 * Runs an album screen that lists one playlist's tracks and drives playback through a bound
 * AudioService. onCreate asks the playlist manager service to load the stored playlist.
 * PlaylistManagerReceiver then either has the playlist built from resources by expandPlaylist, or
 * installs it, fills the list adapter and may auto-play track 0. onStart binds the audio and cache
 * services and registers both receivers, and onStop undoes all of it, so service fields and cached
 * views are usable only between those calls. AudioServiceReceiver keeps the seek bar, times, title
 * and buttons in step with service broadcasts, while track info is fetched behind progress dialog
 * 3 and shown in dialog 2.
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
 * Album screen: lists the tracks of its playlist and plays them through the bound AudioService,
 * with the seek bar, the time that blinks while paused and the track info dialog. The seek bar and
 * buttons follow the service only while it plays this playlist (see isPlayingPlaylist).
 */
public class Audio59862 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * File the playlist manager loads the playlist from and saves it to.
	 */
	private static final String FILENAME = "Audio59862_playlist.json";
	private static boolean sEnabled = true;
	/**
	 * Decides whether onStop unbinds both connections and whether playTrack binds or only
	 * refreshes the seek bar; this class only reads and clears it.
	 */
	boolean serviceBound = false;
	/**
	 * Keeps onStart and playTrack from issuing a second bind while one is pending; onStop resets
	 * it only when serviceBound is set, together with that flag.
	 */
	private boolean serviceBindRequested = false;
	boolean pendingSetup;
	/**
	 * onPrepareDialog fills dialog 2 only while this is set.
	 */
	boolean showingTrackInfo;

	/**
	 * Content view of dialog 2, inflated in onCreateDialog; showTrackInfoField looks its fields
	 * up, so it must exist before dialog 2 is prepared.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset for dialog 2's ScrollView; bindTrackInfo resets it to 0.
	 */
	int trackInfoScrollY;
	/**
	 * These fields are what dialog 2 shows; a null or empty one hides its heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose info dialog 3 fetches; set from the context menu, cleared when opening an
	 * asset fails and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * The one info fetch in flight, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Null until a playlist manager broadcast delivers it, so most methods check it first.
	 */
	Playlist playlist;
	/**
	 * True only on a fresh start; restorePlaybackState starts track 0 once, then clears it.
	 */
	boolean initialLoad;

	/**
	 * Both receivers are non-null exactly while registered: onStart registers only null ones,
	 * onStop unregisters and clears them.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheStateSyncTask59862 cacheSyncTask;
	/**
	 * Null before binding and after onDestroy; every control path checks it.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection59862(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection59862(this);
	private TextView trackTitleView;
	SeekBar seekBar;
	private TextView timeTotalView;
	TextView timeCurrentView;
	/**
	 * Started by a Paused broadcast, stopped by stopBlinking and onDestroy.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new ViewBlinkRunnable(this));
	/**
	 * Created with the activity, so posted runnables run on the main thread after the current
	 * callback returns.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	boolean controlsShown = false;
	/**
	 * Posted on the seek bar 1000 ms ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable59862(this);

	/**
	 * Read by the connection as the service's continue-playing flag.
	 */
	final boolean getActivePlaylist() {
		// sEnabled is private and never reassigned in this class, so this always returns true.
		return sEnabled;
	}

	/**
	 * The adapter is created once; later calls only give it the new playlist.
	 */
	final void restorePlaylistState() {
		// Only the first call creates an adapter with the row layout; later calls keep the same
		// adapter.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59862));
		} else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
	}

	/**
	 * Auto-play runs once per fresh start, and only when the bound service is idle, or is paused on
	 * another playlist.
	 */
	final void restorePlaybackState() {
		// Does nothing until playlist and service are both present; initialLoad is cleared even
		// when no track starts, so a later call never auto-plays.
		if (initialLoad && playlist != null && audioService != null) {
			// For example, a service paused on another album's playlist is switched to track 0
			// here, while one playing anything, or paused on this playlist, is left alone.
			if (audioService.isIdle() || (audioService.isPaused() && !isPlayingPlaylist())) {
				playTrack(0);
			}
			initialLoad = false;
		}
	}

	/**
	 * Last step of every connect: the cache states follow the newly bound service.
	 */
	final void finishServiceConnection() {
		syncCacheStates();
	}

	final void clearCacheState() {
		audioCacheService = null;
	}

	final void prepareTrackInfo() {
		trackInfoTask = null;
	}

	final void clearTrackInfo() {
		trackInfoItem = null;
	}

	/**
	 * Dialog 2 opens at the top.
	 */
	final void bindTrackInfo() {
		trackInfoScrollY = 0;
	}

	/**
	 * False without a cache service or a URL; otherwise true only when the cached file exists.
	 */
	boolean isItemActive(String url) {
		// For example, a null or empty url returns false without touching the file system;
		// otherwise the cache service maps the URL to a path and whether that file exists decides.
		return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * One sync at a time: a running one is cancelled, and onStop cancels the last.
	 */
	final void syncCacheStates() {
		// Cancelling before replacing keeps two syncs from running at once.
		if (cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		cacheSyncTask = new CacheStateSyncTask59862();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	final boolean isPlayingPlaylist() {
		// False while either side is missing, which keeps the seek bar, prev, next and broadcasts
		// inert until both the service and the playlist are there.
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when the service is playing this activity's playlist; exactly one of
		// the two buttons is visible.
		isPlaying = isPlaying && isPlayingPlaylist();

		// The null checks cover a layout without these buttons.
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	private void playTrack(int position) {
		// Stored first so the play button later starts from this row.
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// Reads the row through the adapter, which restorePlaylistState sets once a playlist
		// arrives.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			// The service gets this playlist before the play intent, so TRACK_INDEX refers to it.
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setContinuePlaying(false);
			// A started-service intent, so the service keeps running apart from any binding; the
			// class is taken from the bound instance.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", position);
			startService(intent);

			// The next updateSeekBar sets the title again from the service.
			trackTitleView = null;

			// Without a binding, binding with the same intent brings up the connection; with one,
			// the seek bar is refreshed right away.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	final void setCurrentTimeText(String text) {
		// Looked up on first use and cached; when the layout lacks the view, the field stays null
		// and the call does nothing, like the two setters below.
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);

		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	final void setTrackTitle(String text) {
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Looked up on every call because onStop clears the field.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// Disabled when the service holds another playlist, so dragging cannot seek that
			// playlist's track.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					// Max and progress both come from the service, so the bar's fill is position
					// over duration.
					seekBar.setMax(audioService.getDuration());

					// Only set when playTrack or onStop cleared the cached view, so a title from
					// NOW_PLAYING_TEXT_CHANGED is not overwritten on each refresh.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					// -1 means unknown and shows as "0:00".
					int position = audioService.getPosition();
					seekBar.setProgress(position != -1 ? position : 0);
					setCurrentTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
					int duration = audioService.getDuration();
					setTotalTimeText(duration != -1 ? TimeFormatter.format(duration) : "0:00");

					// The next progress update comes 1000 ms later, only while playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener59862(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar stays visible but disabled; times and buttons keep their last values.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Stops the blinking and leaves the current time shown.
	 */
	private void stopBlinking() {
		blinkTimer.stop();
		if (timeCurrentView != null)
			timeCurrentView.setVisibility(View.VISIBLE);
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59862.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59862_PlaylistManager.class);

		// The track resources go to the manager as resource ids; it builds and expands the list.
		Audio59862_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this)
				.setPath("Audio59862/playlist_456958_492409_59862")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setOwnerClassName(getClass().getName())
				.build());
		// Only resource ids travel in the intent, and SAVE_AFTER_EXPANDING goes together with
		// FILENAME, the same file LOAD reads in onCreate.
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59862_track_files);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59862_track_titles);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59862_track_descriptions);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59862_track_types);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", FILENAME);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
	}

	@Override
	public void onClick(View item) {
		// Clicks do nothing until the service is bound.
		if (item != null && audioService != null) {
			if (item.getId() == R.id.play) {
				// Play hands this playlist to the service first, then starts at the stored current
				// index, or at 0 without a playlist.
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				startService(intent);

				Analytics.trackEvent("Audio", "Play", "Audio59862");
			} else if (item.getId() == R.id.pause) {
				// Pause and stop act on whatever the service is playing; prev and next below only
				// while it plays this playlist.
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (item.getId() == R.id.stop) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (item.getId() == R.id.prev && isPlayingPlaylist()) {
				startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
			} else if (item.getId() == R.id.next && isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Group 6 is the group onCreateContextMenu adds its one item to.
		if (item.getGroupId() == 6) { // track info
			// The item id is the list row. trackInfoItem must be set before showDialog(3), whose
			// onPrepareDialog starts the fetch; a row no longer in the playlist gives a null item,
			// which is reported there.
			trackInfoItem = playlist != null ? playlist.getItem(item.getItemId()) : null;
			showDialog(3);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub inflated here, so the button lookups below must follow
		// inflate.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated view keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			stub.inflate();
		}

		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		findViewById(R.id.prev).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		// Shuffle and repeat need playlist modes this screen does not have.
		findViewById(R.id.indicator_shuffle_box).setVisibility(View.GONE);
		findViewById(R.id.indicator_repeat_box).setVisibility(View.GONE);

		registerForContextMenu(getListView());

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59862_background_image);

		// A null bundle means a fresh start rather than a recreation, and only that allows
		// auto-play.
		initialLoad = savedInstanceState == null;

		// The playlist manager loads the stored playlist (PLAYLIST_LOADED), or reports
		// PLAYLIST_NOT_LOADED, and then expandPlaylist has it built from the track arrays.
		if (!Audio59862_PlaylistManager.isLoadingOrExpanding(this)) {
			Intent intent = new Intent("com.prilezo.gujarati.Audio59862.PlaylistManager.action.LOAD", null, this, Audio59862_PlaylistManager.class);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", FILENAME);
			// The maximum age is given as 86400000 ms, which is 24 hours.
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			startService(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only rows present in the current playlist get a menu; the item id carries the row
		// position to onContextItemSelected.
		if (playlist != null && playlist.getItem(info.position) != null) {
			menu.setHeaderTitle(playlist.getItem(info.position).getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 2: // track info
				// onCreateDialog runs on the first show only; later shows of dialog 2 reuse this
				// view and only pass through onPrepareDialog.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						.setOnCancelListener(new DialogCancelListener59862(this))
						.create();
			case 3: // getting track info
				// Indeterminate, since a fetch reports no progress; cancelling it goes to
				// TrackInfoCancelListener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackInfoCancelListener(this));
				return progressDialog;
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel(true) interrupts a running fetch.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		blinkTimer.stop();

		// Dropping the drawable releases the loaded background image with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// Plays the tapped row, then logs the same event as the play button.
		playTrack(pos);
		Analytics.trackEvent("Audio", "Play", "Audio59862");

		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Shows heading, divider and text of one track info field, or hides all three when it is
	 * empty.
	 */
	private void showTrackInfoField(int headingId, int lineId, int textId, String text) {
		// For example, null or an empty string makes all three views GONE, so no heading is left
		// without text.
		int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(text);
		textView.setVisibility(visibility);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Without fetched info or a view, dialog 2 keeps what it showed before.
			if (showingTrackInfo && trackInfoView != null) {
				// The title is always shown and falls back to track_has_no_title.
				((TextView) trackInfoView.findViewById(R.id.title_text)).setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				// Posted so the scroll runs after the dialog's pending layout.
				scrollView.post(new ScrollToPositionRunnable59862(this, scrollView));
			}
		} else if (id == 3) {
			// Streams go to InfoFetchTask, assets are opened as a file descriptor, and anything
			// else is fetched by URL with RemoteInfoTask. onDestroy cancels the running task.
			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					InfoFetchTask task = new InfoFetchTask(new StreamInfoListener(this, audioItem));
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					MediaMetadataListener cb = new MediaMetadataListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(cb);
						trackInfoTask = task;
						try {
							// Assets live under the playlist folder: folder "f" and uri "a.wav"
							// open "f/a.wav".
							task.execute(getAssets().openFd(playlist.getFolder() + "/" + audioItem.getUri()));
						} catch (IOException e) {
							e.printStackTrace();
							// Clears task and item so nothing stays pending, then posts the error
							// so it shows after onPrepareDialog returns.
							trackInfoTask = null;
							trackInfoItem = null;
							handler.post(new TrackInfoErrorRunnable59862(this, audioItem));
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(cb);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Posted rather than shown directly, so it runs after onPrepareDialog returns.
				handler.post(new UnableToGetInfoRunnable(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binding is requested only once; onStop clears both flags. The cache service is bound
		// beside the audio service.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Receivers exist only between onStart and onStop, so broadcasts sent while stopped are
		// missed.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.Audio59862.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59862.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}

		// Catches up on the state missed while stopped.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Cancelled so no sync outlives the started period.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Clearing both flags lets onStart bind again.
		if (serviceBound) {
			// Both are unbound together because onStart binds them together.
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		// onStart registers only null receivers.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are looked up again when next needed.
		trackTitleView = null;
		seekBar = null;
	}

	/**
	 * Handles the manager's three result broadcasts for the activity it was built with.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio59862 activity;

		public PlaylistManagerReceiver(Audio59862 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.prilezo.gujarati.Audio59862.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored playlist could be loaded, so it is built from resources.
				activity.expandPlaylist();
			} else {
				// LOADED and EXPANDED: the manager holds the playlist.
				Playlist loaded = Audio59862_PlaylistManager.getCurrentPlaylist();
				// A null playlist from the manager leaves the screen unchanged.
				if (loaded != null) {
					activity.playlist = loaded;
					// The adapter must exist before restorePlaybackState, because its playTrack
					// reads rows through the adapter.
					activity.restorePlaylistState();
					activity.restorePlaybackState();
					activity.updateSeekBar();
				}
			}
		}
	}

	/**
	 * Turns audio service broadcasts into updates of the activity's controls.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio59862 activity;

		public AudioServiceReceiver(Audio59862 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this activity's playlist.
			if (activity.isPlayingPlaylist()) {
				if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
					// The STATE extra must name a PlaybackState; Enum.valueOf throws otherwise.
					if (PlaybackState.valueOf(intent.getStringExtra("com.prilezo.gujarati.extra.STATE")) == PlaybackState.Paused) {
						// The current time blinks while paused.
						activity.updatePlayPauseButtons(false);
						// Only the buttons change; the seek bar keeps its last position while the
						// time blinks.
						activity.blinkTimer.start();
					} else {
						// Any other state refreshes the bar, which posts the next update when
						// playing, and leaves the time shown.
						activity.updateSeekBar();
						activity.stopBlinking();
					}
					// Rows are redrawn for the new state, and the cache states are synced again.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					activity.syncCacheStates();
				} else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
					// seekBar is null before updateSeekBar first runs and after onStop, so such
					// updates are then dropped.
					if (activity.seekBar != null) {
						// A missing extra counts as position 0.
						int position = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTimeText(TimeFormatter.format(position));
					}
				} else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					activity.setTrackTitle(intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT"));
				}
			}
		}
	}
}
