/*
 * Shows one playlist with play, pause, previous and next controls, a seek bar, shuffle and repeat
 * indicators, a per-track context menu and a track-info dialog. onCreate either asks
 * Audio59872_PlaylistManager to load a saved playlist file, when the track resources are
 * expandable, or builds the playlist at once from resource arrays. The manager's replies come back
 * through the playlist receiver, and the service's playback state comes back through the audio
 * service receiver. Playback commands go to AudioService as started-service intents built from the
 * action names it supplies. Service fields are null until binding completes, so the calls made on
 * them check for null first.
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

/**
 * List screen for one playlist. It binds to AudioService between onStart and onStop, registers its
 * four receivers in the same span, and keeps list position, shuffle and repeat in shared
 * preferences. List positions plus listOffset give playlist indexes.
 */
public class Audio59872  extends SherlockListActivity implements View.OnClickListener {
	private static boolean ringtoneAvailable = true;
	/**
	 * Static, so one instance serves every screen of this class; onCreate asks it whether the
	 * action bar home button should act as up for the "list" screen.
	 */
	private static HomeAsUpChecker helper = new HomeAsUpChecker();
	private Audio59872$AudioServiceReceiver audioServiceReceiver;
	private Audio59872$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio59872$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private PlaylistCacheCleanupTask cleanupTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog's scroll view. It is read when the state is saved and
	 * restored in onCreate, so a recreated screen keeps the value.
	 */
	int trackInfoScrollY;
	/**
	 * Texts that onPrepareDialog writes into the track-info dialog. An empty or null value hides
	 * that field's heading, line and text view. All of them survive recreation through the
	 * instance bundle.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item the info dialog was opened for. It is saved under GettingTrackInfo; when it comes back
	 * in onCreate, the playlist load is asked for with a zero maximum age.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Set from Playlist.isExpandable. It decides whether onStop asks the manager to save and
	 * whether onRestart notifies LifecycleHelper.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a creation without saved state. restoreListState consumes it once, after the
	 * service is bound, to decide whether to start the first track.
	 */
	boolean needsInitialSync;
	private boolean retainingInstance;
	private int displayRotation = -1;
	/**
	 * List view state carried from onRestoreInstanceState to onResume; it is cleared there, so it
	 * is applied only once.
	 */
	private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * The options menu may not exist yet when progress must show. refreshProgressPending makes
     * onCreateOptionsMenu show the progress once the refresh item exists, and needRefreshAction
     * decides whether that item is kept at all.
     */
    private boolean refreshProgressPending, needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index. It is private and never assigned, so it
     * stays 0 and list positions equal playlist indexes.
     */
    private int listOffset;
    Playlist playlist;
    PendingTask playlistLoader;
    SeekBar seekBar;
    TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;
	/**
	 * Last text given to setTrackTitle. It is kept even when the title view is missing, compared
	 * against the no-track string and saved as StatusText.
	 */
	String statusText;
	/**
	 * Null until the playback service is bound; onDestroy sets it back to null.
	 */
	AudioService audioService;
	boolean cacheServiceConnected;
	/**
	 * When null, the cache actions in the context menu fall back to starting AudioCacheService
	 * with a DOWNLOAD or DELETE intent.
	 */
	AudioCacheService cacheService;
	private Audio59872$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not read yet; onCreate fills it from ActivityUtils only in that case.
     */
    int lastTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is made lazily and reused, so each new mode message replaces the text of the same
     * toast.
     */
    private Toast toast = null;
    /**
     * onStop unbinds both services only while this is true, then clears it together with
     * bindRequested.
     */
    boolean connected = false;
    /**
     * Keeps onStart from binding again while a bind is outstanding; playTrack sets it too when it
     * binds.
     */
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean autoStart = false;
    /**
     * Created with the activity on the main thread; onPrepareDialog posts its error tasks here so
     * they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();
    private ServiceConnection serviceConnection = new PlaybackServiceConnection59872(this);    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection59872(this);
    /**
     * Started when playback is paused and stopped on the other states and in onDestroy.
     */
    PeriodicTimer blinkTimer = new PeriodicTimer(new ToggleVisibilityRunnable59872(this));
    /**
     * Posted 1000 ms ahead by updateSeekBar while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable59872(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Indeterminate progress shown while track info is fetched; onPrepareDialog starts the
		// fetch each time this dialog is shown.
		case 3: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
		}
			break;
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		// The inflated view is kept in trackInfoView, so onPrepareDialog can fill it and
		// onSaveInstanceState can read its scroll position.
		case 2: {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = 
					new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener59872(this))
					.setOnCancelListener(new DialogCancelListener59872(this))
					.create();
		}
	    break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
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

	/**
	 * Appends artist, album name and year in parentheses to the track title and, for items that share their link, the item's location.
	 * @param item An AudioItem with a title
	 * @return The "listening to" text for a string such as "Track Title (Artist Name, Album Name, YYYY)"
	 */
	private String getItemTitle(AudioItem item) {
		// Examples: title "T" with artist "A", no album and year "1999" gives "T (A, 1999)". Album
		// "B" alone gives "T (B)". With no title, the URI stands alone, and with neither, an empty
		// string is passed to listening_to.
		String itemTitle = "";
			if (item != null) {
			itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String template = itemTitle + " (";
						if (hasArtist) {
						template += artist;
						if (hasAlbum) {
							template += ", " + album;
						}
						if (hasYear) {
							template += ", " + year;
						}
					} 
					else if (hasAlbum) {
						template += album;
						if (hasYear) {
							template += ", " + year;
						}
					}
					else if (hasYear) {
						template += year;
					}
					template += ")";
					itemTitle = template;
				}
				// A URI that should be shared is appended after a space, even when no
				// parenthesised details were added.
				if (item.shouldShareUri()) {
					if (itemTitle.length() > 0) itemTitle += " ";
					itemTitle += item.getUri();
				}
			}
			else {
				String filename = item.getUri();
				itemTitle = (filename != null && filename.length() > 0) ? item.getUri() : "";
			}
		}
		// Every path, a null item included, goes through the listening_to format string.
		return getString(R.string.listening_to, itemTitle);
	}

	/**
	 * Runs its checks in order: storage mounted, a valid index holding an item, not a live stream,
	 * and telephony when the type is TYPE_RINGTONE. The first failure shows a toast. Only when all
	 * pass is SetRingtoneService started with the item, the playlist folder and the type;
	 * getRingtoneLabel throws for any type other than the three RingtoneManager constants used
	 * here.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		String sdcardState = Environment.getExternalStorageState();
		if (! Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
		else if (playlist != null) {
			AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)), Toast.LENGTH_LONG).show();
			}
			else if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			}
			else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				this.startService(intent);
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets the list adapter, restores the saved list position and, on a fresh start, starts the first track when the service asks for it.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// The first call creates the adapter. Later calls put the new playlist into the
				// existing adapter, so the list keeps the same adapter object.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59872));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reads the row and pixel offset written by saveListState; with nothing saved both
			// default to 0, which scrolls to the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so the first track starts when the service has a
				// pending start request, or when it is playing a playlist other than this one.
				if (audioService.isStartRequested() || audioService.isPlaying() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared whether or not a track started. It is cleared only once a service is
				// present, so the check happens once, on the first binding after a fresh creation.
				needsInitialSync = false;
			}
			// The rows' cache states follow the playlist just bound.
			startCleanupTask();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the same off image as SEQUENTIAL.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on both the screen's playlist and the service's, shuffling when SHUFFLE is
	 * chosen. It then updates the indicator, stores the mode name and shows the message when one
	 * is given. A null or empty message shows no toast, which is how the options menu calls it.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's playlist is reshuffled only when there is no screen playlist or its
			// order differs from the screen's just-shuffled one. A service playlist already in the
			// screen's order keeps it.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.isSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored by enum name; getShuffleMode reads it back with valueOf, so a stored name
				// that matches no constant makes that call throw.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sends the mode to the service first, then to the screen's playlist; either may be missing.
	 * The indicator and the REPEAT_MODE preference are updated whether or not either exists.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Empty or null messages are ignored, so no blank toast ever shows.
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
	 * Exactly one of play and pause is shown. Pause appears only when playing is true and the
	 * service holds this screen's playlist, so a service playing another screen's list leaves play
	 * visible here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Whether the cached copy of the given URI exists on storage. */
	static boolean isCached(Audio59872 activity, String uri) {
		// False whenever the cache service is not bound, even if the cached file exists on
		// storage.
		return activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getPath(uri)).exists();
	}

	/** Starts a new cache cleanup pass over the playlist; a running one is cancelled first. */
	void startCleanupTask() {
		// The running pass is cancelled first, so at most one pass started here is live at a time.
		if (cleanupTask != null) cleanupTask.cancel(true);
		cleanupTask = new PlaylistCacheCleanupTask();
		cleanupTask.audio = this;
		cleanupTask.execute();
	}

	/**
	 * Sets the playlist's current index. Then, only when the adapter has an item at that index and
	 * the service is bound, it hands the playlist to the service and starts it with a play intent
	 * carrying TRACK_INDEX. With no service bound, only the index changes.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The adapter is indexed with the playlist index, which works because listOffset is 0.
		// getListAdapter must be non-null here.
		if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setContinuePlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex);
			this.startService(intent);
			// Dropping the cached title view makes updateSeekBar set the title from the service's
			// now-playing text on its next call.
			trackTitleView = null;
			// When not connected, the same play intent is also used to bind, and bindRequested
			// stops onStart from binding a second time.
			if (!connected) {
				bindRequested = true;
				this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Carries the service's current track and playback state over to a newly loaded playlist and hands it to the service.
	 */
	void mergePlaylist(Playlist newPlaylist) {
		// Without a bound service, or with a null new playlist, nothing happens and the new
		// playlist keeps its own index and state.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.resetCache();
				// When the service already holds this very instance, its index is left alone and
				// only the playback state is copied below.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A different list altogether returns early, so the service keeps its own
					// playlist and is not notified.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if it is set and points at the track the
					// service is playing. Otherwise the playing item is looked up in the new
					// playlist, first by equality and then by URI. For example, a refreshed list
					// where that track moved from index 4 to 6 gets 6, and a missing track gives
					// -1.
					if (trackIndex == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// An invalid index, -1 included, leaves the new playlist's current index as it
					// was built.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service has no playlist, which simply hands it the new one.
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTime(String text) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	private String getRingtoneLabel(int ringtoneType) {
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
			// Only the three RingtoneManager types have labels; setAsRingtone's toasts call this,
			// so any other type throws there.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	void setCurrentTime(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * statusText is stored even when the title view cannot be found, so saved state and the
	 * no-track comparisons stay current.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void expandPlaylist() {
		// Builds a base playlist without track resources and places it in the manager's static
		// holder. It then starts the EXPAND action with the resource-array ids. The manager
		// answers with PLAYLIST_EXPANDED or ERROR, both handled by the playlist receiver.
		Intent intent = new Intent("com.prilezo.gujarati.Audio59872.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59872_PlaylistManager.class);
		Playlist basePlaylist = new PlaylistExpander(this)
		.setPath("Audio59872/playlist_456958_492409_59872")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClassName(getClass().getName())
		.build()
		;
		if (basePlaylist != null) {
			Audio59872_PlaylistManager.setCurrentPlaylist(basePlaylist);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59872_track_files);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59872_track_titles);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59872_track_descriptions);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59872_track_types);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59872_playlist.json");
			// Saved to the same FILENAME that onCreate's LOAD request reads.
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgressAction();
		}
		else {
			// When no base playlist can be built, the list is bound to whatever playlist the
			// screen already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// getString defaults to OFF, so the mode is non-null whenever preferences exist. The
			// fallbacks below (playlist, then service, then OFF) apply only if
			// getSharedPreferences returns null. valueOf throws on a stored name that matches no
			// constant.
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same scheme as getRepeatMode: the stored PLAYLIST_MODE name wins and defaults to
			// SEQUENTIAL.
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void saveListState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// getTop is negative when the first row is partly scrolled off. For example, row 5
		// scrolled 30 px up stores listIndex 5 and listTop -30, which restoreListState passes to
		// setSelectionFromTop.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingCurrentPlaylist() {
		// Compares with isSamePlaylist, so a separately built instance of the same playlist still
		// counts as current.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony being present; only a device reporting
		// PHONE_TYPE_NONE is treated as having none.
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// Prefers the service's current track: its now-playing text, unless it is empty or the
		// no-track string, plus the URI when the item shares it. Next comes the screen playlist's
		// current item through getItemTitle. When both leave the text empty, listening_to is
		// formatted with ActivityUtils.getAppName.
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = getItemTitle(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ActivityUtils.getAppName(this, lastTrackIndex)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/** Shows the progress view in the refresh action, or remembers to do so once the action exists. */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// The pending flag is cleared even without a refresh item, so a later menu creation does
		// not show stale progress.
		refreshProgressPending = false;
	}

	final void updateSeekBar() {
		// Looked up again on every call, since onStop clears the field. The bar is enabled only
		// while the service holds this screen's playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					// The maximum is the track duration, so positions from the service and from
					// POSITION_CHANGED map straight onto the bar.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 means no known position; the bar and label go to 0 and "0:00". A duration
					// of -1 likewise shows "0:00" as the total time.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
					if (audioService.isPlaying()) {
						// While playing, each call posts seekUpdater once, 1000 ms later.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is set on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener59872(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59872.PlaylistManager.action.SAVE", null, this, Audio59872_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59872_playlist.json");
		// The playlist reaches the manager through its static holder, so it is set before the
		// service is started.
		Audio59872_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean handled = false;
		
		// Context items carry the list position as item id and the action as group id, as
		// onCreateContextMenu and ActivityUtils.addCacheMenuItems add them. An id of -1 goes
		// straight to super, as does any group not listed here.
		final int trackIndex = item.getItemId();
		if (trackIndex != -1) {
		
			int groupId = item.getGroupId();
			final int trackIndexAdjusted = trackIndex + listOffset;
			
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(trackIndexAdjusted, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(trackIndexAdjusted, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(trackIndexAdjusted, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
						if (selectedItem != null) {
							String trackName = getItemTitle(selectedItem);
							if (trackName.length() == 0) {
								trackName = getString(R.string.listening_to, ActivityUtils.getAppName(this, lastTrackIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
				            intent.putExtra(Intent.EXTRA_TEXT, trackName);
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
					AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						// trackInfoItem is set before showDialog, because onPrepareDialog reads it
						// to choose and start the fetch.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, true);
						}
						else {
							// Without a bound cache service, the download is requested by intent
							// with AUTOPLAY true. The DOWNLOADED broadcast then reaches
							// AudioCacheServiceReceiver, which plays the track if this screen's
							// playlist holds it.
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
							this.startService(intent);
						}   						
						Analytics.trackEvent("Audio", "Play", "Audio59872");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
							this.startService(intent);
						}   						
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 14: {
				playTrack(trackIndexAdjusted);
				Analytics.trackEvent("Audio", "Play", "Audio59872");
			}
				break;
			case 15: {
				playTrack(trackIndexAdjusted);
				Analytics.trackEvent("Audio", "Play", "Audio59872");
			}
				break;
			case 16: {
				// Pause and stop act only on the track the service is currently on in this
				// screen's playlist; on any other row they do nothing.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndexAdjusted)) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			}
				break;
			case 17: {
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndexAdjusted)) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(intent);
				}
			}
				break;
			case 18: {
				if (audioService != null && playlist != null) {
					boolean save = false;
					// Restart: on the current track it seeks to 0 and clears the stored progress.
					// On any other track it only clears the stored progress, which needs the cache
					// service. The rows redraw only when something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndexAdjusted)) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getItemKey(trackIndexAdjusted), 0);
						}
						save = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getItemKey(trackIndexAdjusted), 0);
							save = true;
						}
					}
					if (save) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(trackIndexAdjusted);
					if (selectedItem != null) {
						if (cacheService != null) {
							cacheService.deleteFile(selectedItem.getUri());
						}
						else {
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", selectedItem.getUri());
							this.startService(intent);
						}   						
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its guards stopped the action.
			handled = true;
			
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is ViewStub.NO_ID, so the inflated controls keep the ids from their own layout,
			// which the lookups below rely on.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
			    TextView v = (TextView) inflated.findViewById(R.id.track_title);
			    if (v != null) {
			    	// A color that ColorParser rejects is ignored, and the title keeps its layout
			    	// color.
			    	try {
			    		v.setTextColor(ColorParser.parseColor("#bebebe"));
			    	}
			    	catch (IllegalArgumentException ex) {}
			    }
			}
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null) ib.setOnClickListener(this);
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null) ib.setOnClickListener(this);

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);
		
		Analytics.initialize(this);
		// Looked up only while still -1, so a value already set is not replaced.
		if (lastTrackIndex == -1) {
			lastTrackIndex = ActivityUtils.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, lastTrackIndex);
		}
	    ListView listView = getListView();
	    registerForContextMenu(listView);
	    backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59872_background_image);
	    boolean showTrackInfo = false;
	    // Restores the track-info texts, the title and the progress flags. A pending info fetch
	    // counts as showing track info for the load's maximum age below.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
	    	showTrackInfo = showingTrackInfo;
	    	if (trackInfoItem != null) {
	    		showTrackInfo = true;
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
		    	setTrackTitle(statusText);
		    }
		    refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    // Only a creation without saved state may start the first track automatically, via
	    // restoreListState.
	    needsInitialSync = savedInstanceState == null;
	    // When the manager is idle, an expandable playlist is requested from it with LOAD;
	    // otherwise the playlist is built at once from the resource arrays and bound.
	    if (! Audio59872_PlaylistManager.isLoadingOrExpanding(this)) {
		    playlistExpandable = Playlist.isExpandable(this, R.array.Audio59872_track_types, R.array.Audio59872_track_files);
		    if (playlistExpandable) {
		    	needRefreshAction = true;
				// The maximum age is 0 when the track-info dialog was showing or being fetched,
				// and 86400000 milliseconds otherwise.
				long maxAge = !showingTrackInfo && !showTrackInfo ? 86400000 : 0;
				Intent intent = new Intent("com.prilezo.gujarati.Audio59872.PlaylistManager.action.LOAD", null, this, Audio59872_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59872_playlist.json");
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				this.startService(intent);
		    }
		    else {
			    playlist = new PlaylistExpander(this)
			    .setPath("Audio59872/playlist_456958_492409_59872")
			    .setTrackResources(this, R.array.Audio59872_track_files, R.array.Audio59872_track_titles, R.array.Audio59872_track_descriptions, R.array.Audio59872_track_types)
			    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
			    .setPlaylistMode(getShuffleMode())
			    .setRepeatMode(getRepeatMode())
			    .setOwnerClassName(this.getClass().getName())
			    .build()
			    ;
			    restoreListState(listView);
		    }
	    }
	    else {
	    	// While the manager is busy, a fresh screen still works out expandability. A recreated
	    	// one keeps the flags restored from its bundle.
	    	if (savedInstanceState == null) {
	    		needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio59872_track_types, R.array.Audio59872_track_files);
	    	} 
	    	// Progress is shown only while expanding; the reply's hideProgressAction clears it.
	    	if (Audio59872_PlaylistManager.isExpanding(this)) {
	    		showProgressAction();
	    	}
	    }
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.init();
		AdsHelper.setup(this);
		// Get display rotation
    	Display dsp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (dsp != null) {
    		displayRotation = dsp.getRotation();
    	}
	}

	@Override
	public void onClick(View view) {
		// Null views are ignored. Each control checks for the service before sending an intent.
		if (view != null) {
			AudioService service = audioService;
			final int id = view.getId();
			if (id == R.id.play) {
				if (service != null) {
					service.setPlaylist(playlist);
					service.notifyPlaylistChanged();
					Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
					// Plays the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					this.startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio59872");
				}
			}
			else if (id == R.id.pause) {
				if (service != null) {
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					this.startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (service != null) {
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					this.startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(service.getPrevAction(), null, this, service.getClass());
					this.startService(intent);
				}
				else {
					// When the service is on another playlist, previous and next only move this
					// screen's index and redraw the rows; nothing starts playing.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(service.getNextAction(), null, this, service.getClass());
					this.startService(intent);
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
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF.
				final RepeatMode repeatMode = getRepeatMode();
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
				}
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);	

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items are added with the list position, not the playlist index, as their id;
		// onContextItemSelected adds listOffset back.
		final int trackIndexAdjusted = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(trackIndexAdjusted)) {
			AudioItem item = playlist.getItem(trackIndexAdjusted);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also needs telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it carries the track
					// current at that moment.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} 
		else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.addCommonMenuItems(inflater, menu);
		// refreshItem is captured only when the refresh action is wanted; a progress request that
		// came before the menu is applied now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) showProgressAction();
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// Stops the blink and cancels any info fetch. It then drops the service reference and the
		// background image's drawables, so this screen no longer refers to them.
		blinkTimer.stop();
		 AudioService service = audioService;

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
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions plus listOffset give the playlist index; a negative result is ignored.
		final int trackIndexAdjusted = listOffset + position;
		if (trackIndexAdjusted >= 0) {
			playTrack(trackIndexAdjusted);
			Analytics.trackEvent("Audio", "Play", "Audio59872");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		AudioService service = audioService;
		// Shuffle items leave handled false, and repeat items do so when there is no playlist.
		// Such items are then offered to ActivityUtils and then to super.
		switch (item.getItemId()) {
			case R.id.stop: {
				if (service != null) {
					Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
					this.startService(intent);
				}
				handled = true;
			}
				break;
			case R.id.refresh: {
				handled = true;
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio59872");
				Analytics.logEvent("Audio", "Refresh", null);
			}
				break;
			case R.id.share: {
				startActivity(createShareIntent());
				handled = true;
			}
				break;
			case R.id.shuffle_mode_on: {
				// handled stays false, so the item is also offered to ActivityUtils and super.
				setShuffleMode(PlaylistMode.SHUFFLE, null);
			}
				break;
				case R.id.shuffle_mode_off: {
					setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				}
				break;
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
			}
				break;
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
			}
				break;
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
			}
				break;
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
			}
			break;
		}
		return handled || ActivityUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
	    super.onPause();
	    // The list position is saved each time the screen leaves the foreground, so
	    // restoreListState can bring it back.
	    saveListState();
	    retainingInstance = false;
	}

	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The track-info dialog is filled only while showingTrackInfo is set. Each of artist,
		// album, year, shoutcast and description shows or hides its heading, line and text
		// together.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				View v;
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					}
					else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				v = trackInfoView.findViewById(R.id.artist_heading);
				View v2 = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} 
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				v = trackInfoView.findViewById(R.id.album_heading);
				v2 = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} 
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				v = trackInfoView.findViewById(R.id.year_heading);
				v2 = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} 
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				v = trackInfoView.findViewById(R.id.shoutcast_heading);
				v2 = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} 
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				v = trackInfoView.findViewById(R.id.description_heading);
				v2 = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posted to the scroll view, so it runs after the text set above.
						if (scrollView != null) scrollView.post(new ScrollToPositionTask59872(this, scrollView));
					}
				} 
				else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}						
				}
			}
		}
		else if (id == 3) {
			// Chooses the fetcher by item kind. A live stream gets InfoFetchTask on its URI, an
			// asset gets MetadataTask on the asset's file descriptor, and anything else gets
			// RemoteInfoTask on its URI. A null item posts an error task instead.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoListener59872 listener = new TrackInfoListener59872(this, item);
					InfoFetchTask task = new InfoFetchTask(listener);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				else {
					trackInfoItem = item;
					TrackInfoMetadataCallback59872 listener = new TrackInfoMetadataCallback59872(this, item);
					if (item.isAsset()) {
						final MetadataTask task = new MetadataTask(listener);
						trackInfoTask = task;
						try {
							String filename = item.getUri();
							// Asset paths are relative to the playlist's folder when one is set;
							// without a playlist the path is used as it is.
							final String folderName = playlist != null ? playlist.getFolder() : null;
							if (folderName != null && ! "".equals(folderName)) {
								filename = folderName + "/" + filename;
							}
							task.execute(getAssets().openFd(filename));
						}
						catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// When the asset cannot be opened, the task and item are cleared and
							// the error task is posted rather than run during dialog preparation.
							if (handler != null) handler.post(new TrackInfoErrorTask59872(this, item));
						}
					}
					else {
						final RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) handler.post(new UnableToGetTrackInfoTask(this));
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
    	if (shuffleMenuItem != null) {
    		SubMenu shuffleSubmenu = shuffleMenuItem.getSubMenu();
    		if (shuffleSubmenu != null) {
    			// Checks the submenu entries that match the stored modes, so the menu agrees with
    			// the indicators.
    			MenuItem shuffleModeMenuItem = shuffleSubmenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if (shuffleModeMenuItem != null) shuffleModeMenuItem.setChecked(true);
    		}
    	}

    	MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
    	if (repeatMenuItem != null) {
    		SubMenu repeatSubmenu = repeatMenuItem.getSubMenu();
    		if (repeatSubmenu != null) {
    			int id = R.id.repeat_mode_off;
    			RepeatMode mode = getRepeatMode(); 
    			switch (mode) {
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
    				break;
    			}
    			
    			MenuItem repeatModeMenuItem = repeatSubmenu.findItem(id);
    			if (repeatModeMenuItem != null) repeatModeMenuItem.setChecked(true);
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// LifecycleHelper is told about the restart only for an expandable playlist.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list after the adapter may have been set.
		listState = savedInstanceState.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list view's state is also kept in the field. The dialog's scroll offset is read only
		// while the track-info dialog is showing.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
	    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
	    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
	    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
	    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
	    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
	    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
	    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
	    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
	    savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		final ActionBar actionBar = getSupportActionBar();
		ActivityUtils.applyActionBarTheme(actionBar, lastTrackIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds both services at most once per start. The same START intent carries PLAYER_TYPE 0
		// for the binding.
		if (!connected && !bindRequested) {
			bindRequested = true;
	        Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
	        this.bindService(intent, serviceConnection,  Context.BIND_AUTO_CREATE);
	        this.bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when its field is null. onStop unregisters it and sets
		// the field to null, so each start registers a fresh one.
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.prilezo.gujarati.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio59872$AudioServiceReceiver(this);
			final Audio59872$AudioServiceReceiver receiver = audioServiceReceiver;
			if (receiver != null) this.registerReceiver(receiver, audioServiceFilter);
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter setRingtoneFilter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio59872$SetRingtoneReceiver(this);
			final Audio59872$SetRingtoneReceiver receiver = setRingtoneReceiver;
			if (receiver != null) this.registerReceiver(receiver, setRingtoneFilter);
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerFilter = new IntentFilter("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.prilezo.gujarati.Audio59872.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio59872$PlaylistManagerReceiver(this);
			final Audio59872$PlaylistManagerReceiver receiver = playlistManagerReceiver;
			if (receiver != null) this.registerReceiver(receiver, playlistManagerFilter);
		}
		if (audioCacheServiceReceiver == null) {
			final IntentFilter audioCacheServiceFilter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
			audioCacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through its field rather than a constructor, so it
			// is set before registering.
			audioCacheServiceReceiver = new Audio59872$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			this.registerReceiver(audioCacheServiceReceiver, audioCacheServiceFilter);
		}
		// When the service is not yet bound, the seek bar starts disabled.
		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Called when the Activity is no longer in the foreground but before it is destroyed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	    // The playlist is saved only when the manager is neither saving nor expanding.
	    if (playlistExpandable && ! Audio59872_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }
	    if (cleanupTask != null) {
	    	cleanupTask.cancel(true);
	    	cleanupTask = null;
	    }
	    // Unbinding is tied to connected, so a bind still pending at stop is not undone here.
	    if (connected) {
	    	this.unbindService(serviceConnection);
	    	this.unbindService(cacheServiceConnection);
	    	connected = false;
	    	bindRequested = false;
	    }
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			this.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so later calls look them up again; pending progress is hidden.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
