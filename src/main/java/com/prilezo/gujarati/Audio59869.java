/*
 * Shows one playlist in a list and sends playback commands to AudioService as startService
 * intents, with actions taken from the connected service object. On create, an expandable playlist
 * is requested from Audio59869_PlaylistManager with a LOAD intent and arrives later through
 * PlaylistManagerReceiver. The Playlist object itself passes through the manager's static
 * setCurrentPlaylist and getCurrentPlaylist, and a playlist that is not expandable is built at
 * once from resource arrays. Repeat and shuffle modes are stored in the
 * "com.prilezo.gujarati.AudioActivity" preferences, and getRepeatMode and getPlaylistMode read
 * them back ahead of the playlist's own values. Row context menus lead to ringtone setting,
 * sharing, a track info dialog and cache downloads.
 */
package com.prilezo.gujarati;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

import java.io.IOException;

/**
 * List screen for one playlist with transport controls. It binds to AudioService and registers its
 * four receivers in onStart, and undoes all of that in onStop. Between those calls, service and
 * broadcast updates drive the views.
 */
public class Audio59869 extends SherlockListActivity implements OnClickListener {

	/**
	 * -1 means not resolved yet. onCreate fills it from ActivityUtils.getThemeIndex, and it picks
	 * the action bar theme and the app name used in share text.
	 */
	int themeIndex = -1;

	private static boolean isActive = true;
	
	/**
	 * These ids go to showDialog, and onCreateDialog and onPrepareDialog switch on them. Context
	 * menu group 6 opens DIALOG_GETTING_TRACK_INFO.
	 */
	private final static int DIALOG_ERROR = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Set when showProgressIndicator runs before the refresh menu item exists. onCreateOptionsMenu
	 * shows the spinner once the item is there, and the flag is kept in the saved instance state.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from
	 * playlistExpandable.
	 */
	private boolean needRefreshAction;

	private MenuItem refreshMenuItem;
    /**
     * Result of Playlist.isExpandable on the track arrays. It chooses a LOAD request over a local
     * build in onCreate, and it gates the save in onStop and LifecycleHelper.onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop null it, and updateSeekBar takes a
     * null field as the cue to fetch the title from the service.
     */
    private TextView trackTitleView;
	/**
	 * Package-visible because the service receiver and the blink timer toggle it directly.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;


	/**
	 * The screen's playlist. It may be null until a build or a manager broadcast supplies it, and
	 * PlaylistManagerReceiver replaces it on load and expand.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indexes in onListItemClick and the context menu
	 * code. At its default of 0 a position equals an index.
	 */
	private int listOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast is reused by showToast, so a new message updates that toast's text instead of
	 * creating another.
	 */
	private Toast toast = null;

	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

	/**
	 * Null until the service connection provides it and again after onDestroy, so callers check it
	 * for null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean bound;
	/**
	 * onStop unbinds both connections only when this is true. Together with bindRequested it keeps
	 * onStart and playTrack from binding more than once.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private Audio59869$AudioServiceReceiver audioServiceReceiver;

	private Audio59869$SetRingtoneReceiver ringtoneReceiver;
	private Audio59869$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio59869$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private boolean ringtoneEnabled = true;
	
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private boolean shareMenuVisible = true;
	
	/**
	 * The row whose track info is being fetched. onPrepareDialog reads it, and it is saved as
	 * GettingTrackInfo so a recreated activity can tell a fetch was pending.
	 */
	AudioItem pendingItem;
	/**
	 * The running track-info fetch, cancelled in onDestroy.
	 */
	TrackInfoTask infoLoadTask;

	/**
	 * Started for a paused service and stopped for the other states by the receivers, and stopped
	 * in onDestroy.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkVisibilityRunnable(this));

    boolean loading = false;
	PendingTask loadTask;

	private final Handler handler = new Handler();

	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it and clears it.
	 */
	private Parcelable listState;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	private int rotation = -1;

	/**
	 * True only when onCreate had no saved state. While it holds, refreshList may start track 0
	 * once.
	 */
	boolean firstLoad;
	/**
	 * The single cache status pass. startCacheStatusTask replaces it and onStop cancels it.
	 */
	private CacheStatusTask59869 trackInfoTask;
	boolean showingTrackInfo;
	
	private View trackInfoView;
	/**
	 * Track info fields that onPrepareDialog shows. They are saved and restored across recreation
	 * together with the dialog's scroll offset.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, 
	       trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with R.string.no_track, and
	 * it is restored as StatusText in onCreate.
	 */
	String statusText;
	boolean pendingRefresh;

	/**
	 * Used both by onStart's bind and by the bind inside playTrack.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection59869(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection59869(this);

	/**
	 * The result is always wrapped in R.string.listening_to, and a null item gives that string
	 * around "". When getTitle() is non-empty, the non-empty ones among title, album and year follow in
	 * parentheses, comma-separated. For example getTitle()="X", title="T", album="", year="2001" gives "X
	 * (T, 2001)". When getTitle() is empty, getUri() is used alone, or "" if that is also empty.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				// The value named title is item.getArtist(), so the parenthesised list reads
				// artist, album, year.
				String title = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasTitle = title != null && title.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasTitle || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasTitle) {
						nowPlaying += title;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// When shouldShareUri() holds, getUri() is appended after a space, so the example becomes "X (T,
				// 2001) " + getUri().
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks run in this order, and each failure only shows a toast: external storage mounted, a
	 * playlist present, the index accepted by isValidIndex(position), the item not a live stream, then
	 * telephony for the ringtone type. The real work is done by SetRingtoneService, which replies
	 * through SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) { 
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

						startService(intent);
					} else {
						Toast.makeText(this, 
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than the three RingtoneManager types
			// it knows, before the toast is built.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds the current playlist to the list. The first call creates a PlaylistAdapter and later
	 * calls swap the playlist into it. The scroll position saved by savePlaybackPosition is then
	 * restored, the first load may start playback, and a cache status pass is run. A null listView
	 * makes the whole call a no-op.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				PlaylistAdapter playlistAdapter = 
    					new PlaylistAdapter(this, 
    			                            playlist,
    			                            R.layout.audio_list_row_audio59869);
    			setListAdapter(playlistAdapter);
			} else {
				// An adapter already set is assumed to be the PlaylistAdapter created above, and
				// the cast throws otherwise.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				// These keys are written by savePlaybackPosition in the same activity preferences.
				// When they are missing, 0 and 0 scroll to the top.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Track 0 starts when the service reports a pending start request, or when it is idle
			// and not already on this playlist. firstLoad is cleared only once the service is
			// connected, so a refresh before the connection can still start playback later.
			if (firstLoad && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStartRequested() || (audioService.isIdle() && !playingPlaylist)) {
					playTrack(0);
				}
				firstLoad = false;
			}
			// The rows' cache states follow the playlist just bound.
			startCacheStatusTask();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon. A null mode would throw in the switch.
	 */
	private void updateShuffleIndicator(PlaylistMode playlistMode) {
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
				break;
			}
		}
	}

	/**
	 * Puts the mode on both the screen's playlist and the service's playlist, which may be
	 * separate objects, and shuffles each as needed. It then redraws the shuffle icon, stores the
	 * mode as PLAYLIST_MODE, and shows a toast when message is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist boundPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (boundPlaylist != null) {
			boundPlaylist.setPlaylistMode(playlistMode);
			// The service's playlist is reshuffled only when isSameOrder(playlist) is false for it, or when
			// the activity has no playlist.
			if (playlistMode == PlaylistMode.SHUFFLE 
					&& (playlist != null ? !boundPlaylist.isSameOrder(playlist) : true)) {
				boundPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		// This is the same preferences file that getPlaylistMode reads, so the stored value wins
		// over the playlist's own mode from then on. commit() writes before returning.
		SharedPreferences audioPrefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", 0);
		if (audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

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
				break;
			}
		}
	}

	/**
	 * The service gets the mode directly rather than through its playlist. The mode is stored as
	 * REPEAT_MODE, which getRepeatMode reads first.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences audioPrefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", 0);
		if (audioPrefs != null) {
			SharedPreferences.Editor editor = audioPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null or empty messages are skipped, and the Toast is created on first use.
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
	 * Exactly one of play and pause is visible when both exist. Pause shows only if playing is
	 * true and the service is on this playlist, so a service busy with another playlist leaves
	 * play showing.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean displayPauseFirst = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (displayPauseFirst) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (displayPauseFirst) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Moves the playlist cursor to position, hands the playlist to the service and sends its play
	 * action with TRACK_INDEX. If the service is not bound yet, it binds with the same intent, and
	 * otherwise it refreshes the seek bar at once. With no connected service, only the cursor
	 * moves.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();

		// The item comes from the list adapter, so an adapter must already be set and position
		// must be valid for it.
		AudioItem item = (AudioItem) adapter.getItem(position);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.notifyPlaylistChanged();
				audioService.setContinuePlaying(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached view makes updateSeekBar fetch the new track's title from
				// the service.
				trackTitleView = null;

				if (!serviceBound) {
					// bindRequested is set before binding so a following onStart does not bind a
					// second time.
					bindRequested = true;
					this.bindService(intent, serviceConnection, 
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	private void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * statusText is recorded even when the view is missing, so saved state and the receivers'
	 * comparisons see the newest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The playlist built here is handed to Audio59869_PlaylistManager.setCurrentPlaylist before the EXPAND intent,
	 * which carries only resource ids and the file name. The result arrives as PLAYLIST_EXPANDED
	 * or ERROR, and both hide the spinner started below.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59869.PlaylistManager.action.EXPAND", null,
				                   getApplicationContext(), Audio59869_PlaylistManager.class);


        // Unlike the local build in onCreate, no setTrackResources call is made here. The four
        // array ids travel as intent extras instead.
        Playlist sourcePlaylist = new PlaylistExpander(this)
		.setPath("Audio59869/playlist_456958_492409_59869")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClassName(getClass().getName())
		.build();

        if (sourcePlaylist != null) {
        	Audio59869_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", 
					        R.array.Audio59869_track_files);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", 
					        R.array.Audio59869_track_titles);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					        R.array.Audio59869_track_descriptions);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
			                R.array.Audio59869_track_types);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59869_playlist.json");

			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgressIndicator();
        } else {
        	// If the builder returns null, the list is redrawn with whatever playlist the screen
        	// already holds, which may be null.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, 
        			       Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			refreshList(listView);
        }
	}

	/**
	 * The stored value always wins. Because "OFF" is the default, valueOf returns a mode whenever
	 * the preferences object exists, so the fallback chain runs only without preferences. For
	 * example, a stored "ONE_TRACK" gives ONE_TRACK even if the playlist holds ALL_TRACKS. An
	 * unknown stored name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences audioPrefs = 
				getSharedPreferences("com.prilezo.gujarati.AudioActivity", 0);
		if (audioPrefs != null) {
			String mode = audioPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(mode);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same rules as getRepeatMode with key PLAYLIST_MODE and default SEQUENTIAL. A stored
	 * "SHUFFLE" therefore overrides the playlist's own mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		SharedPreferences audioPrefs = 
				getSharedPreferences("com.prilezo.gujarati.AudioActivity", 0);
		if (audioPrefs != null) {
			String mode = audioPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(mode);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for refreshList. For example, row 12
	 * scrolled 30 px up gives listIndex 12 and listTop -30, which setSelectionFromTop puts back.
	 * An empty list gives top 0, and the player state and current track are added only when there
	 * is a playlist.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The receivers and controls use this to decide whether the service's state belongs to this
	 * screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null 
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having telephony.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes first from the service while hasCurrentTrack() holds, using getNowPlayingText() unless it equals
	 * R.string.no_track. Failing that, it comes from the playlist's current item when getCurrentIndex() is not
	 * -1. If the text is still empty, the ActivityUtils.getAppName text is used.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 
					&& !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
		}
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return sharingIntent;
	}

	/**
	 * Before the options menu exists there is no item to show the spinner on, so the request is
	 * remembered and onCreateOptionsMenu replays it.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clearing progressPending also drops a spinner request made before the menu existed.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The seek bar is looked up again on every call because onStop clears the field. It is enabled
	 * only while the service plays this playlist. A value of -1 from getPosition() or getDuration() shows as "0:00".
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is fetched only while the cached view is null, for example after
					// playTrack or onStop. setTrackTitle sets the field again, so later calls skip
					// this.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						String positionString = TimeFormatter.format(seekPosition);
						setCurrentTimeText(positionString);
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						String totalTimeString = TimeFormatter.format(totalTime);
						setTotalTimeText(totalTimeString);
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						// While isPlaying() holds, positionUpdater is posted to run 1000 ms later.
						seekBar.postDelayed(positionUpdater, 1000);
                    }
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(
						new SeekBarChangeListener59869(this));
				// The buttons are refreshed only on the enabled path. A disabled bar leaves them
				// as they were.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is passed through the static Audio59869_PlaylistManager.setCurrentPlaylist before startService,
	 * since the SAVE intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59869.PlaylistManager.action.SAVE", null,
				                   this, Audio59869_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59869_playlist.json");
		Audio59869_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Does nothing when the service or newPlaylist is null. If the service's old playlist fails
	 * oldPlaylist.isSameInstance(playlist) and oldPlaylist.isSamePlaylist(newPlaylist), the method returns early and the
	 * service keeps the old playlist. Otherwise the service's current track is located in
	 * newPlaylist before the swap.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// The cache reset runs whenever the service already had a playlist, before any
				// comparison.
				Playlist.resetCache();
				if (!oldPlaylist.isSameInstance(playlist)) {
					boolean isUpdatePlaylist = oldPlaylist.isSamePlaylist(newPlaylist);
					if (!isUpdatePlaylist) {
						return;
					}
					// Compare current track row in old playlist with
					// track in audio service.
					int index = oldPlaylist.getCurrentIndex();
					// If the old playlist's current row still holds the service's current track,
					// that index carries over. For example, a current index of 3 that matches
					// gives index 3 in newPlaylist. Otherwise the track is searched in
					// newPlaylist, first as an item and then by URI.
					if (index == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Look up the audio service's current track in
						// the new playlist.
						AudioItem item3 = audioService.getCurrentItem();
						if (item3 != null) {
							index = newPlaylist.indexOf(item3);
							if (index == -1) {
								// No exact match, so search by file name.
								index = newPlaylist.indexOfUri(item3.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or one that isValidIndex() rejects, leaves newPlaylist's current track
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied whether or not an index was found. When
				// the service had no playlist, newPlaylist is installed with neither index nor
				// state copied.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Starts a new cache status pass over the playlist; a running one is cancelled first.
	 */
	void startCacheStatusTask() {
		if (trackInfoTask != null) {
			// cancel(true) allows the running pass to be interrupted. The field then holds only
			// the newest task, which onStop cancels.
			trackInfoTask.cancel(true);
		}
		trackInfoTask = new CacheStatusTask59869();
		trackInfoTask.activity = this;
		trackInfoTask.execute();
	}

	// Package-level entry points for the broadcast receivers.
	static void showPlaylist(Audio59869 activity, ListView listView) {
		activity.refreshList(listView);
	}

	/**
	 * The receivers reach the private view helpers through these static wrappers.
	 */
	static void showPlayPauseState(Audio59869 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static void showCurrentTime(Audio59869 activity, String timeText) {
		activity.setCurrentTimeText(timeText);
	}

	/**
	 * The icons follow the stored preferences, not the playlist's own modes.
	 */
	static void updateModeIndicators(Audio59869 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Play resumes the playlist's current index getCurrentIndex(), or index 0 without a playlist. Prev and next
	 * go through the service only when it plays this playlist; otherwise they move the local
	 * cursor and redraw the rows.
	 */
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();

			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play hands this screen's playlist to the service first, so pressing play
					// while another playlist is loaded switches the service to this one.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", index);
					intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio59869");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, 
							this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, 
							this, audioService.getClass());
					startService(intent);
				} 
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) { 
					Intent intent = new Intent(audioService.getPrevAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) { 
					Intent intent = new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// The shuffle control toggles, and any mode other than SEQUENTIAL turns shuffle
				// off.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat control cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// showing a toast at each step.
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
				}
			}
		}
	}

	/**
	 * The item id carries the row's list position, because onCreateContextMenu adds every item
	 * with info.position as its id. listOffset turns that position into a playlist index, and the
	 * group id selects the action. Groups 1 to 4 and 6 are added by this class, and the cache
	 * groups come from ActivityUtils.addCacheMenuItems. The ringtone, notification, alarm and
	 * share groups count as handled even when their feature flag is off.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int index = item.getItemId();
		// An id of -1 is not a row item, so the superclass handles it.
		if (index != -1) {
			index += listOffset;
			int groupId = item.getGroupId();

			switch (groupId) {
            case 1: // ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
    			handled = true;
                break;
            case 2: // notification sound
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
    			handled = true;
                break;
            case 3: // alarm sound
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
    			handled = true;
                break;
			case 4: // share
			    if (shareEnabled) {
                    Intent sharingIntent = null;

                    if (playlist != null) {
			        	AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            String shareText = buildNowPlayingText(audioItem);

                            if (shareText.length() == 0) {
                                int themeIndex = this.themeIndex;
                                shareText = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex));
                            }

                            sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
			        	} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
			    }
    			handled = true;
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);

					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// pendingItem must be set before showDialog, because onPrepareDialog reads
						// it to choose and start the fetch.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
    			handled = true;
				break;
			case 11: // download and play
			    if (playlist != null) {
			    	AudioItem audioItem = playlist.getItem(index);
   
			    	// Download applies only when isDownloadable() holds and isLiveStream() does not. The direct call's
			    	// third argument and the intent's AUTOPLAY extra carry the same value: true
			    	// here, false for group 12.
			    	if (audioItem != null && audioItem.isDownloadable() 
			    			&& !audioItem.getTrackType().isLiveStream()) {
			    		// When the download finishes with AUTOPLAY set, AudioCacheServiceReceiver
			    		// looks up the row by URI and plays it.
			    		if (audioCacheService != null) {
			    			audioCacheService.startDownload(
			    					   audioItem.getUri(), false, true);
			    		} else {
			    			Intent intent = new Intent(
			    					"com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, 
									this.getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
			    			intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
			    			startService(intent);
			    		}

			    		Analytics.trackEvent("Audio", "Play", "Audio59869");
			    	}
			    }
    			handled = true;
			    break;
			case 12: // download
                if (playlist != null) {
			    	AudioItem audioItem = playlist.getItem(index);

				    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
					    if (audioCacheService != null) {
						    audioCacheService.startDownload(audioItem.getUri(), false, false);
					    } else {
						    Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, 
							    this.getApplicationContext(), AudioCacheService.class);
						    intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
						    intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
						    startService(intent);
				    	}
				    }
                }
                handled = true;
			    break;
			case 13: // cancel download
		    	// Cancelling needs a bound cache service. Unlike download and delete, there is no
		    	// intent fallback.
		    	if (playlist != null && audioCacheService != null) {
			    	AudioItem audioItem = playlist.getItem(index);
			    	
			    	if (audioItem != null) {
			    		audioCacheService.cancelDownload(audioItem.getUri());
			    	}
		    	}
    			handled = true;
			    break;
			// Groups 14 and 15 both play the chosen row, exactly as a row click does.
			case 14:
				playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio59869");
				handled = true;
				break;
			case 15:
				playTrack(index);
				Analytics.trackEvent("Audio", "Play", "Audio59869");
				handled = true;
				break;
			case 16: // pause the playing track
		    	if (audioService != null) {
		    		// The service is paused only when it plays this playlist and isCurrentIndex(index) holds
		    		// for the chosen row.
		    		boolean streaming = false;
		    		if (playlist != null) {
		    			boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    			if (playingPlaylist && playlist.isCurrentIndex(index)) {
		    				streaming = true;
		    			}
		    		}
		    		if (streaming) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setContinuePlaying(false);
		    			Intent intent = new Intent(audioService.getPauseAction(), 
		    					null, this, audioService.getClass());
		    			startService(intent);
		    		}
		    	}
    			handled = true;
			    break;
			case 17: // stop the playing track
				if (audioService != null) {
		    		boolean streaming = false;
		    		if (playlist != null) {
		    			boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    			if (playingPlaylist && playlist.isCurrentIndex(index)) {
		    				streaming = true;
		    			}
		    		}
		    		if (streaming) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setContinuePlaying(false);
		    			Intent intent = new Intent(audioService.getStopAction(), 
		    					null, this, audioService.getClass());
		    			startService(intent);
		    		}
				}
    			handled = true;
			    break;
			case 18: // reset bookmark
			    // Position 0 is written to the service when the row is the one playing, and to the
			    // cache entry for getItemKey(index) when the cache service is connected. Rows are redrawn
			    // only if one of these ran.
			    boolean itemUpdated = false;
	    		boolean streaming = false;
	    		if (audioService != null && playlist != null) {
	    			boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    			if (playingPlaylist && playlist.isCurrentIndex(index)) {
	    				streaming = true;
	    			}
	    			if (streaming) {
		    			audioService.notifyPlaylistChanged();
		    			audioService.setContinuePlaying(false);
		    			// The playing track is rewound in the service, and its cache entry is
		    			// reset too when the cache service is bound.
		    			audioService.seekTo(0);
		    			if (audioCacheService != null) {
		    				audioCacheService.setItemProgress(playlist.getItemKey(index), 0);
		    			}
						itemUpdated = true;
	    			} else if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemKey(index), 0);
						itemUpdated = true;
	    			}
	    			if (itemUpdated) {
	    				BaseAdapter adapter = (BaseAdapter) getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}			    				
	    			} 			    				
	    		}
    			handled = true;
			    break;
			case 19: // delete cached file
				if (playlist != null) {
				    // With the cache service bound, the file is deleted directly. Otherwise a
				    // DELETE intent starts the service with the same URI.
				    if (audioCacheService != null) {
					    AudioItem audioItem = playlist.getItem(index);

					    if (audioItem != null) {
					    	audioCacheService.deleteFile(audioItem.getUri());
					    }
				    } else {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {
						    Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, 
									                   this.getApplicationContext(), 
									                   AudioCacheService.class);
			    			intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
			    			startService(intent);
						}
				    }
				}
    			handled = true;

		    	break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen in this order: layout and the controls stub, click listeners, theme and
	 * action bar, context menu and background. It then restores saved fields and gets the
	 * playlist. An expandable playlist is requested from the manager unless a load or expand is
	 * already running, and a plain one is built locally.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
            View musicControlsView = stub.inflate();
            if (musicControlsView != null) {
    			TextView trackTitleView = (TextView) musicControlsView
    			                          .findViewById(R.id.track_title);
    			if (trackTitleView != null) {
    				// A color string that cannot be parsed leaves the title's default color.
    				try {
    					int textColor = ColorParser.parseColor("#bebebe");
    					trackTitleView.setTextColor(textColor);
    				} catch (IllegalArgumentException ex) {
    					// Ignore.
    				}
    			}
    		} else {
    			stub.setVisibility(View.GONE);
            }
		}
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) { 
			playButton.setOnClickListener(this);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) 
			button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) 
			button.setOnClickListener(this);

		View containingView = (View) findViewById(R.id.indicator_shuffle_box);
		if (containingView != null) {
			containingView.setOnClickListener(this);
		}
		containingView = (View) findViewById(R.id.indicator_repeat_box);
		if (containingView != null) {
			containingView.setOnClickListener(this);
		}
		Analytics.initialize(this);

		// The theme is resolved once, and onStart reuses it for the action bar.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    ActivityUtils.setupActionBar(actionBar, false, 
		    		       homeAsUpChecker
		                   .shouldUseHomeAsUp(this, "list"));
		    ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();

		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
			                                  R.drawable.audio59869_background_image);
		}
        boolean needTrackInfo = false;
		// See if there is saved state we can restore.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            needTrackInfo = pendingItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once and also puts statusText back in place for the
            // receivers.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
			progressPending = savedInstanceState.
			                  getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.
					            getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.
                                 getBoolean("PlaylistIsExpandable");
		}
		// firstLoad is true only for a fresh start, so recreation after rotation never triggers
		// refreshList's autostart.
		firstLoad = savedInstanceState == null;

		// When Audio59869_PlaylistManager.isLoadingOrExpanding(this) is false, the playlist is fetched here. On
		// recreation with it true, the restored flags are kept and only the spinner is
		// reshown.
		if (!Audio59869_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio59869_track_types, 
            		                          R.array.Audio59869_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 86400000 ms on a plain start and 0 when the saved state had a
				// track-info dialog showing or loading.
				long age = !showingTrackInfo && !needTrackInfo ? 86400000 : 0;
				Intent intent = new Intent("com.prilezo.gujarati.Audio59869.PlaylistManager.action.LOAD", null,
						                   this, Audio59869_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59869_playlist.json");
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", age);
				startService(intent);
			} else {
		        // A playlist that is not expandable is built at once from the four resource
		        // arrays, with no broadcast round trip.
		        Playlist sourcePlaylist = new PlaylistExpander(this)
				.setPath("Audio59869/playlist_456958_492409_59869")
				.setTrackResources(this, R.array.Audio59869_track_files,
				         R.array.Audio59869_track_titles,
				         R.array.Audio59869_track_descriptions,
				         R.array.Audio59869_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();

			    playlist = sourcePlaylist;

			    refreshList(listView);
			}
		} else {
			// On a fresh start with the manager already busy, the expandable flag and refresh
			// action are worked out again. Otherwise the restored values stand, and the spinner is
			// shown only while expanding, not while loading.
			if (savedInstanceState == null) {
		        playlistExpandable = Playlist.isExpandable(this, R.array.Audio59869_track_types, 
                                                      R.array.Audio59869_track_files);
			    needRefreshAction = playlistExpandable;
			}
			if (Audio59869_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.init();
		AdsHelper.setup(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Builds the menu for a row whose playlist index passes isValidIndex. Each item's id is the
	 * list position, not the index, and onContextItemSelected adds listOffset back. Track info
	 * needs a non-null item. The ringtone entry needs hasTelephony(), although setAsRingtone
	 * checks telephony again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, 
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, 
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
                menu.add(2, info.position, 0, 
					R.string.audio_context_menu_notification_sound);
			}
            if (alarmEnabled) {
                menu.add(3, info.position, 0, 
    				R.string.audio_context_menu_alarm_sound);
            }
		    if (shareEnabled) {
                menu.add(4, info.position, 0, 
					R.string.audio_context_menu_share);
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
		switch (id) {
		case DIALOG_ERROR:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
		{
			LayoutInflater inflater = LayoutInflater.from(this);

			// The inflated view is kept in trackInfoView so onPrepareDialog can fill its fields
			// each time the dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener59869(this))
			.setOnCancelListener(new DialogCancelListener59869(this))
			.create();
		}
		break;
		case DIALOG_GETTING_TRACK_INFO:
		{
			// An indeterminate progress dialog that stays up while onPrepareDialog's fetch runs.
			// LoadCancelListener handles a cancel.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			String message = this.getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
			OnCancelListener listener = new LoadCancelListener(this);
			progressDialog.setOnCancelListener(listener);
		}
		break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built when the menu is created, so it reflects the track
	 * playing at that moment. The refresh item is kept only when needRefreshAction holds, and a
	 * spinner deferred by progressPending is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
            	ShareActionProvider sp = (ShareActionProvider) shareItem
                                         .getActionProvider();
                if (sp != null) {
                	sp.setShareHistoryFileName("share_history.xml");
                	sp.setShareIntent(buildShareIntent());
                }
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        ActivityUtils.addCommonMenuItems(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
            	showProgressIndicator();
            }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		blinkTimer.stop();

		AudioService audioService = this.audioService;

		if (infoLoadTask != null) {
			infoLoadTask.cancel(true);
			infoLoadTask = null;
		}
		this.pendingItem = null;
		// Clearing the service reference makes later code treat the service as absent.
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		int index = position + listOffset;
		// Negative indexes are ignored, but the superclass still receives the click.
		if (index >= 0) {
			playTrack(index);

		    Analytics.trackEvent("Audio", "Play", "Audio59869");
        }

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
            // The scroll position is saved before expanding, so refreshList can restore it when
            // PLAYLIST_EXPANDED arrives.
            savePlaybackPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio59869");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;			
		// The two shuffle cases leave handled false, so ActivityUtils.handleMenuItem and the superclass also
		// receive the item.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when there is a playlist. Otherwise they fall
			// through to ActivityUtils.handleMenuItem and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
		    {
		    	// This item always answers with the no_current_track toast.
		    	Toast.makeText(this, 
		    	               R.string.no_current_track, Toast.LENGTH_LONG).show();
		    	handled = true;
		    }
			break;
		};
		return handled || ActivityUtils.handleMenuItem(this, item) 
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// The position is saved on every pause, so refreshList can restore it in a later instance.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five sections below follows one rule: the heading, divider line and text are
		// VISIBLE when the value is non-empty and GONE otherwise. Only the title has a fallback
		// text.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
	            String value = trackInfoTitle;
				TextView textView = (TextView) trackInfoView.
				                    findViewById(R.id.title_text);
				if (textView != null) {
					if (value != null && value.length() > 0) {
						textView.setText(value);
					} else {
						value = this.getString(R.string.track_has_no_title);
						textView.setText(value);
					}
				}
	            
	            View labelView  = trackInfoView.findViewById(R.id.artist_heading);
	            View lineView  = trackInfoView.findViewById(R.id.artist_line);
	            
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            value = trackInfoArtist;
	            if (value != null && value.length() > 0) {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.VISIBLE);
	            	}
                    if (lineView != null) {
                    	lineView.setVisibility(View.VISIBLE);
                    }
	            	if (textView != null) {
		                textView.setText(value);
		                textView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.GONE);
	            	}
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
	            	if (textView != null) {
		                textView.setVisibility(View.GONE);
	            	}
	            }

	            labelView  = trackInfoView.findViewById(R.id.album_heading);
	            lineView  = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            value = trackInfoAlbum;
	            if (value != null && value.length() > 0) {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.VISIBLE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
	            	if (textView != null) {
		                textView.setText(value);
		                textView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.GONE);
	            	}
                	if (lineView != null) {
                    	lineView.setVisibility(View.GONE);
                	}
	            	if (textView != null) {
		                textView.setVisibility(View.GONE);
	            	}
	            }
	            
	            labelView  = trackInfoView.findViewById(R.id.year_heading);
	            lineView  = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            value = trackInfoYear;
	            if (value != null && value.length() > 0) {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.VISIBLE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
	            	if (textView != null) {
		                textView.setText(value);
		                textView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.GONE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
	            	if (textView != null) {
		                textView.setVisibility(View.GONE);
	            	}
	            }
	            
	            labelView  = trackInfoView.findViewById(R.id.shoutcast_heading);
	            lineView  = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            value = trackInfoShoutcast;
	            if (value != null && value.length() > 0) {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.VISIBLE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
	            	if (textView != null) {
		                textView.setText(value);
		                textView.setVisibility(View.VISIBLE);
	            	}
	            } else {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.GONE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
	            	if (textView != null) {
		                textView.setVisibility(View.GONE);
	            	}
	            }
	            
	            labelView  = trackInfoView.findViewById(R.id.description_heading);
	            lineView  = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            value = trackInfoDescription;
	            if (value != null && value.length() > 0) {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.VISIBLE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.VISIBLE);
                	}
	            	if (textView != null) {
		                textView.setText(value);
		                textView.setVisibility(View.VISIBLE);
		                ScrollView scrollView = (ScrollView) 
		                		                trackInfoView.findViewById(R.id.scrollview);
		                if (scrollView != null) {
		                	// The scroll is posted rather than run here, so it happens after this
		                	// callback returns. It moves to the saved trackInfoScrollY offset.
		                	scrollView.post(new ScrollToPositionRunnable59869(this, scrollView));
		                }
	            	}
	            } else {
	            	if (labelView != null) {
	                    labelView.setVisibility(View.GONE);
	            	}
                	if (lineView != null) {
                		lineView.setVisibility(View.GONE);
                	}
	            	if (textView != null) {
		                textView.setVisibility(View.GONE);
	            	}
	            }
			}
			
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Picks the fetch by item kind: InfoFetchTask when isLiveStream() holds, MetadataTask on an
            // asset descriptor when isAsset() holds, otherwise RemoteInfoTask. Failures are posted to
            // the handler instead of handled inside this callback.
            AudioItem audioItem = pendingItem;
            if (audioItem != null) {
            	if (audioItem.getTrackType().isLiveStream()) {
        			this.pendingItem = audioItem;
    	    	    StreamInfoTrackCallback callback = 
    	    	    		new StreamInfoTrackCallback(this, audioItem);
    	    	    InfoFetchTask task = 
    	    	    		new InfoFetchTask(callback);
    	    	    infoLoadTask = task;
    	    	    task.execute(audioItem.getUri());
                } else {
    				this.pendingItem = audioItem;
                    TrackInfoCallback59869 callback = 
                    		new TrackInfoCallback59869(this, audioItem);
                    if (audioItem.isAsset()) {
                    	// Track is bundled in the assets; read its info
                    	// from the asset file.
                        MetadataTask task = new MetadataTask(callback);
                        infoLoadTask = task;
                        try {
                        	String fileName = audioItem.getUri();
                        	// Asset names are resolved under the playlist folder when there is
                        	// one. For example, folder "f" and URI "a.mp3" open "f/a.mp3".
                        	String folder = (playlist != null) ? playlist.getFolder() : null;
                        	if (folder != null && !"".equals(folder)) {
                        		fileName = folder + "/" + fileName;
                        	}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
		                    task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							// The task and pending item are cleared, so saved state does not ask
							// for a fetch that already failed.
							infoLoadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable59869(this, audioItem));
							}
						}		
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(audioItem.getUri());
                    }
                }
            } else {
            	if (handler != null) {
            		handler.post(new TrackInfoFailedToastRunnable59869(this)); 
            	}
            	Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
		} else if (id == DIALOG_ERROR) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Checks the shuffle and repeat submenu items that match the stored modes. Any repeat mode
	 * other than ONE_TRACK or ALL_TRACKS checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
	            int menuItemId = playlistMode == PlaylistMode.SEQUENTIAL 
	            		         ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
	            MenuItem menuItem = subMenu.findItem(menuItemId);
	            if (menuItem != null) {
	                menuItem.setChecked(true);
			    }
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
	            int menuItemId;
	            RepeatMode repeatMode = getRepeatMode();
	            switch (repeatMode) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				default:
					menuItemId = R.id.repeat_mode_off;
					break;
	            }
	            MenuItem menuItem = subMenu.findItem(menuItemId);
	            if (menuItem != null) {
	                menuItem.setChecked(true);
			    }
			}
		}
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// The LifecycleHelper restart hook runs only for an expandable playlist.
		if (playlistExpandable) {
		    LifecycleHelper.onRestart();
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// listState is applied once and then dropped, so later resumes keep the user's own
		// scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		Object retained =  super.onRetainNonConfigurationInstance();
		return retained;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is saved under "listState", which onRestoreInstanceState reads back. The
		// other keys match those onCreate reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the info dialog is up. Otherwise the
		// last stored trackInfoScrollY is left unsaved.
		if (showingTrackInfo && trackInfoView != null) {
        	View view = trackInfoView.findViewById(R.id.scrollview);
        	if (view != null) {
        		trackInfoScrollY = view.getScrollY();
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
	 * Binds both services once, registers each receiver that is not registered yet, then refreshes
	 * the seek bar from whatever service is already connected. The cache receiver has no activity
	 * constructor, so its field is set right after creation and before registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);

        ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			// The cache service is bound in the same step as the audio service and unbound
			// together with it in onStop.
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.prilezo.gujarati.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.prilezo.gujarati.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio59869$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
			    registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio59869$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
			    registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.prilezo.gujarati.Audio59869.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio59869$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
			    registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio59869$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		// Steps run in this order: save the playlist if allowed, cancel the cache pass, unbind
		// both services, unregister all four receivers, drop cached views and hide the spinner.
		super.onStop();
		
		// The playlist is saved on stop only when it is expandable and
		// Audio59869_PlaylistManager.isSavingOrExpanding(this) is false.
		if (playlistExpandable && !Audio59869_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// The cached views are cleared so the next lookups after a restart fetch them again.
		// updateSeekBar also takes the null title view as its cue to reload the title.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		
		AudioService audioService = this.audioService;
	}
	/**
	 * Posted by updateSeekBar 1000 ms ahead while the service reports isPlaying().
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable59869(this);

}
