/*
 * Screen that lists one playlist, plays it through a bound AudioService, downloads through a bound
 * AudioCacheService, and offers ringtone, share and track-info actions on each row. onCreate
 * either builds the playlist at once from resource arrays or asks Audio59859_PlaylistManager to
 * load or expand it; the answer comes back as a broadcast to Audio59859$PlaylistManagerReceiver,
 * which installs the list and passes it to the service through syncPlaylist. onStart binds both
 * services and registers four receivers, and onStop undoes both, so broadcasts update the screen
 * only between those calls. Shuffle and repeat choices live in a shared preferences file and are
 * read back on every query. Track info is fetched by a task started when dialog 3 is prepared, and
 * dialog 2 lays out the trackInfo fields.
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

public class Audio59859 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * Decides in onCreate whether the action bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpChecker sNavigator = new HomeAsUpChecker();

	/**
	 * Each receiver field is null while unregistered. onStart registers only into a null field,
	 * and onStop unregisters and nulls it, so each receiver is registered at most once per start.
	 */
	private Audio59859$PlaylistManagerReceiver playlistManagerReceiver;
	private PendingTask pendingTask;
	/**
	 * Content view of dialog 2, kept so onPrepareDialog can fill it and onSaveInstanceState can
	 * read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog, written to and read back from the instance state
	 * across recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info texts shown by dialog 2; a null or empty value hides that field's heading,
	 * divider and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog(3) so onPrepareDialog knows
	 * what to fetch, and is saved in instance state as GettingTrackInfo.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * True when the track resources call for the playlist manager; it decides whether onStop saves
	 * the playlist and whether onRestart notifies LifecycleHelper.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a fresh launch. refreshListAdapter clears it after one check, so autoplay
	 * happens at most once.
	 */
	boolean autoPlayOnStart;
	private boolean retainingConfig;
	/**
	 * List scroll state taken from onRestoreInstanceState, applied and then cleared in the next
	 * onResume.
	 */
	private Parcelable listViewState;
	/**
	 * The refresh action that carries the progress spinner; null when the menu is not built yet or
	 * has no refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before the menu existed, so onCreateOptionsMenu can start
	 * the spinner later.
	 */
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps its refresh item; it is set once the playlist is known to be
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether dialog 2 is up. It is saved so a recreated activity can restore the dialog's scroll,
	 * and so onCreate sends a max age of 0.
	 */
	boolean showingTrackInfo;
	private int listOffset;
	/**
	 * The list on screen. It may be a different object from the service's playlist, so the code
	 * compares them with isSamePlaylist or isSameInstance.
	 */
	Playlist playlist;
	PendingTask trackInfoLoader;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView bgView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle; it is compared with the no_track string to decide whether
	 * to clear the title.
	 */
	String statusText;
	/**
	 * Bound player service, null until connected and again after onDestroy; most actions check it
	 * first.
	 */
	AudioService audioService;
	private Audio59859$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio59859$SetRingtoneReceiver setRingtoneReceiver;
	private Audio59859$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means not yet looked up; onCreate fills it once.
	 */
	int themeIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * One reused toast, so a new mode message replaces the previous one instead of queueing behind
	 * it.
	 */
	private Toast toast = null;
	/**
	 * onStop unbinds both services only while this is true.
	 */
	boolean serviceConnected = false;
	/**
	 * Stops onStart from binding again while a bind is already requested; onStop resets it after
	 * unbinding.
	 */
	private boolean bindRequested = false;
	/**
	 * Feature switches; each one gates both the context menu entry and the matching case in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean stateRestored = false;
	/**
	 * Created on the thread that builds the activity; onPrepareDialog uses it to post the error
	 * runnables.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int curRotation = -1;
	private ServiceConnection playerConnection = new PlayerServiceConnection59859(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection59859(this);
	/**
	 * Runs BlinkRunnable while playback is paused; startBlinking and stopBlinking drive it.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkRunnable59859(this));
	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new SeekUpdater(this);

	/**
	 * Builds the share text for one item: the title followed by any artist, album and year in
	 * parentheses, or the bare URI when there is no title, all wrapped in the listening_to string.
	 * For title "Song", artist "A" and year "1999" with no album, the text is "Song (A, 1999)".
	 * When shouldShareUri is true, a space and the URI follow. A null item yields the listening_to
	 * string around an empty text.
	 */
	private String describeItem(AudioItem audioItem) {
		String text = "";
		if (audioItem != null) {
			text = audioItem.getTitle();
			// Without a title the URI stands alone, with no details and no second URI.
			if ((text == null) || (text.length() <= 0)) {
				text = audioItem.getUri();
				if ((text == null) || (text.length() <= 0)) {
					text = "";
				} else {
					text = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					text += " ("; // place track details in parentheses
					// Commas only separate fields that are present, so the order artist, album,
					// year holds with any of them missing.
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	/**
	 * Hands one playlist item to SetRingtoneService as a ringtone, notification sound or alarm
	 * sound. First it checks that external storage is mounted, a playlist exists, the position is
	 * valid and the item is not a live stream; each failed check ends in a toast. type must be one
	 * of the three RingtoneManager types, because getRingtoneTypeName throws for any other type
	 * and the error paths call it.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows playlist in the list. It builds the adapter on first use and otherwise points the
	 * existing PlaylistAdapter at the current playlist. It then restores the first row and pixel
	 * offset that savePlaybackState stored, defaulting to the top. Does nothing when view is null.
	 */
	void refreshListAdapter(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59859));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Autoplay waits until both the playlist and the service exist. It starts track 0 when
			// the service reports a start request, or when the service is idle and holds another
			// playlist; && binds tighter than ||, so a start request alone is enough.
			if (autoPlayOnStart && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStartRequested() || audioService.isIdle() && !samePlaylist) {
					playTrack(0);
				}
				// Cleared even when nothing was played, so a later refresh never autoplays.
				autoPlayOnStart = false;
			}
		}
	}

	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (mode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			// An unknown mode shows the off icon, the same as SEQUENTIAL.
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a shuffle mode to both the screen's playlist and the service's. It stores the mode
	 * under PLAYLIST_MODE in the shared file that getPlaylistMode reads, updates the icon, and
	 * shows message only when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service list is shuffled only when it is a different object from playlist, or
			// when playlist is null. When both point to one list, that list was already shuffled
			// above, so a second shuffle is skipped.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.isSameInstance(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so getPlaylistMode sees the new value at once.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIcon(RepeatMode mode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (mode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode, for repeat: service, screen playlist, icon, REPEAT_MODE
	 * preference and optional toast. Neither the service nor the playlist needs to exist; the
	 * preference is written either way.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIcon(mode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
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
	 * Shows message through the single reused toast; a null or empty message shows nothing.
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
	 * Pause shows only when playing is true and the service plays this screen's playlist; play
	 * shows in every other case. The buttons are looked up on first use, and a button that cannot
	 * be found is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isTracingState() {
		return true;
	}

	/**
	 * True only when the cache service is bound, url is non-empty and a file exists at the
	 * service's cache path for url.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Selects index in the screen's playlist, hands that playlist to the service with
	 * continue-playing off, and starts the service's play action for that index. It also binds the
	 * service when not yet connected, and otherwise refreshes the seek bar at once. When the
	 * adapter has no item at index, or the service is null, nothing is sent, though the selection
	 * has already moved.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setContinuePlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar call setTrackTitle with
			// the service's now-playing text, and makes setTrackTitle look the view up again.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the new playlist to the service, keeping the track that is currently playing selected.
	void syncPlaylist(Playlist newPlaylist) {
		// Needs both the service and newPlaylist; with either one null, nothing changes.
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			// When the service has no playlist, newPlaylist is handed over directly, with no state
			// or selection copied.
			if (current != null) {
				Playlist.resetCache();
				// When the service's list is a different object from the screen's, it must be the
				// same playlist as newPlaylist; otherwise the method returns and the service keeps
				// its list.
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// If index 3 of the service list still holds the playing item, 3 is reused in
					// newPlaylist. Otherwise the playing item is looked up in newPlaylist, first
					// as the same item and then by URI, and no playing item gives -1.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's selection as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so the rows show the right state after the
				// swap.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	private void setTotalTime(String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	static boolean isTracingSeek() {
		return false;
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	static boolean isTracingText() {
		return true;
	}

	final void setTrackTitle(String title) {
		// statusText is recorded even when the title view cannot be found, so the title is still
		// saved and compared later.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static boolean isTracingCache() {
		return false;
	}

	/**
	 * Asks Audio59859_PlaylistManager to expand the playlist from the track resource arrays. A
	 * playlist with the current modes but no track resources is built and made the manager's
	 * current playlist before the EXPAND intent starts. The spinner then shows until the receiver
	 * sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status. When build returns null, a toast shows
	 * and the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59859.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio59859_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setPath("Audio59859/playlist_456958_492409_59859")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio59859_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio59859_track_files);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio59859_track_titles);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio59859_track_descriptions);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio59859_track_types);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59859_playlist.json");
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF when it is unset. The
	 * fallback to the playlist, the service or OFF runs only when the preferences object is null.
	 * A stored string that is not a RepeatMode name makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top. Row 12 scrolled 30 pixels up
	 * gives listIndex 12 and listTop -30, which refreshListAdapter passes to setSelectionFromTop.
	 * With a playlist it also stores the state name and current index. These go to the activity's
	 * own preferences, not to the shared file used for modes.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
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
	 * True only when the service is bound, the screen has a playlist and the service holds the
	 * same playlist. The receivers and the prev and next buttons depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void stopBlinking() {
		// Stops the timer and leaves the time visible, whatever blink phase it stopped in; skipped
		// until the time view has been found.
		if (blinkTimer != null && timeCurrentView != null) {
			blinkTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// True when no TelephonyManager is available, or when the device reports a phone type
		// other than PHONE_TYPE_NONE.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. With a current service track it uses the now-playing
	 * text, unless that text is empty or equals no_track, plus the URI when the item allows
	 * sharing it. Otherwise it describes the screen's selected item through describeItem. If the
	 * text is still empty, it names the app in the listening_to string.
	 */
	private Intent createShareIntent() {
		StringBuilder sb = new StringBuilder();
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0)
					&& !title.equals(getString(R.string.no_track))) {
				sb.append(getString(R.string.listening_to, title));
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (sb.length() > 0) {
						sb.append(" ");
					}
					sb.append(item.getUri());
				}
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem audioItem = playlist.getCurrentItem();

			sb.append(describeItem(audioItem));
		}
		if (sb.length() == 0) {
			sb.append(getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex)));
		}
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
		return sharingIntent;
	}

	/**
	 * Replaces the refresh action with an indeterminate progress view.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			// the menu is not ready yet; start the progress once it is
			startProgressWhenActionReady = true;
		}
	}

	void resetProgress() {
		// The seek bar is found again if onStop dropped it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also clears a pending request, so a menu built later shows no spinner.
		startProgressWhenActionReady = false;
	}

	/**
	 * Finds the seek bar again on each call, since onStop drops it. When the service plays this
	 * playlist, the max comes from the duration, and progress and times come from position and
	 * duration, with -1 shown as 0:00. While playing, seekUpdater is posted one second later.
	 * Otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Sets the title only when the title view was dropped, as playTrack and onStop
					// do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is reattached and the buttons updated on every enabled pass,
				// including when there is no current track.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener59859(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59859.PlaylistManager.action.SAVE", null, this,
				Audio59859_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59859_playlist.json");
		// The manager's current playlist is set before the SAVE intent starts, since the intent
		// carries only the file name.
		Audio59859_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	void updateModeIcons() {
		// Both indicators come from the stored preferences, not from the playlist.
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	void playFirstTrack() {
		playTrack(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is told before the default back handling runs.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the screen's playlist to the service and plays its current index, or 0 without a
	 * playlist; pause and stop go straight to the service. Prev and next go through the service
	 * only when it plays this playlist; otherwise they just move the selection in the screen's
	 * playlist and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			if (vid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent play = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					play.putExtra(
							"com.prilezo.gujarati.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					play.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					startService(play);
					Analytics.trackEvent("Audio", "Play", "Audio59859");
				}
			} else if (vid == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (vid == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (vid == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
						if (curAdapter != null) {
							curAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vid == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
						if (curAdapter != null) {
							curAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (vid == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click turns it off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (vid == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();

				switch (mode) {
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
			}
		}
	}

	/**
	 * Each item id holds the row position given in onCreateContextMenu, and listOffset turns it
	 * into a playlist index. Known groups return true whatever their checks decide; unknown groups
	 * and an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int iid = item.getItemId();
		if (iid != -1) {
			int id = listOffset + iid;
			int group = item.getGroupId();
			switch (group) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // notification sound
				if (notificationEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // alarm sound
				if (alarmEnabled) {
					setAsRingtone(id, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent sharingIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							CharSequence subject = describeItem(audioItem);
							if (subject.length() == 0) {
								subject = getString(R.string.listening_to,
										ActivityUtils.getAppName(this, themeIndex));
							}
							sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
							sharingIntent.setType("text/plain");
							sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (sharingIntent != null) {
						startActivity(sharingIntent);
					}
				}
				break;

			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Storing the item before showDialog(3) lets onPrepareDialog choose the
						// fetch for it.
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					// Only downloadable, non-live items are downloaded. A bound cache service is
					// called directly; otherwise an intent with AUTOPLAY true starts it.
					// Audio59859$AudioCacheServiceReceiver plays a DOWNLOADED broadcast that
					// carries AUTOPLAY and a URI found in the playlist.
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem
									.getUri());
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio59859");
					}
				}
				break;

			case 12: // download without playing
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					// Same as group 11, with autoplay off in both the direct call and the intent.
					if ((audioItem != null) && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem
									.getUri());
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13: // uncache
				// Acts only through a bound cache service; without one, the entry does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case 14: // play
				playTrack(id);
				Analytics.trackEvent("Audio", "Play", "Audio59859");
				break;

			case 15: // play local
				playTrack(id);
				Analytics.trackEvent("Audio", "Play", "Audio59859");
				break;

			case 16: // pause
				if ((audioService != null) 
						&& (playlist != null)) {
					// Pause and stop act only when the row is the current item of the playlist the
					// service plays.
					if ( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
					}
				}
				break;

			case 17: // stop
				if ((audioService != null) 
						&& (playlist != null)) {
					if ( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
					}
				}
				break;

			case 18: // reset position
				if ((audioService != null) 
						&& (playlist != null)) {
					boolean reset = false;
					// For the playing row, seeks the service to 0 and clears the stored progress.
					// For any other row, only the stored progress is cleared, which needs the
					// cache service. The list redraws only when something was reset.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setItemProgress(playlist.getItemKey(id), 0);
					}
						reset = true;
					} else if (audioCacheService != null) {
					audioCacheService.setItemProgress(playlist.getItemKey(id), 0);
						reset = true;
					}
					if (reset) {
						BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
						if (curAdapter != null) {
							curAdapter.notifyDataSetChanged();
						}
					}
					
				}
				break;

			case 19: // delete cached file
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						// Deletes through the bound cache service, or through a DELETE intent when
						// the service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.prilezo.gujarati.AudioCache.action.DELETE", null,
									this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem
									.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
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

		// Inflates the controls into their stub and hides the stub when inflation yields nothing.
		// A color that fails to parse leaves the title's default color.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException cpe) {

					}
				}
			}
		}

		// Filling the play and pause fields here lets updatePlayPauseButtons use them without
		// another lookup.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		Analytics.initialize(this);

		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean title = sNavigator.shouldUseHomeAsUp(this, "list");
			ActivityUtils.setupActionBar(actionBar, false, title);
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);

		bgView = (ImageView) findViewById(R.id.background_image);
		if (bgView != null) {
			ImageLoader.loadImage(bgView, getResources(), R.drawable.audio59859_background_image);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was under way or the info dialog was showing when the state was
			// saved.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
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

			startProgressWhenActionReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		// Autoplay is armed only on a fresh launch, not after recreation.
		autoPlayOnStart = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is requested with LOAD, and the answer
		// reaches the receiver registered in onStart. A fixed playlist is built here from the
		// resource arrays and shown at once.
		if (!Audio59859_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio59859_track_types,
					R.array.Audio59859_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// a saved playlist is reused for a day unless track info is being shown
				long maxAge = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L;
				Intent intent = new Intent("com.prilezo.gujarati.Audio59859.PlaylistManager.action.LOAD", null,
						this, Audio59859_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59859_playlist.json");
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				playlist = new PlaylistExpander(this).setPath("Audio59859/playlist_456958_492409_59859")
						.setTrackResources(this, R.array.Audio59859_track_files,
								R.array.Audio59859_track_titles,
								R.array.Audio59859_track_descriptions,
								R.array.Audio59859_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();
				refreshListAdapter(lv);
			}
		} else {
			// With the manager busy, a recreated activity keeps its saved flags, and only a fresh
			// launch recomputes them. The spinner is requested when an expansion is running and
			// starts once the menu exists.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio59859_track_types, R.array.Audio59859_track_files);
			}
			if (Audio59859_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.init();

		AdsHelper.setup(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			curRotation = display.getRotation();
		}
	}

	/**
	 * The menu header shows the item's title, or a generic title. Each entry added here uses the
	 * row position as its id, and its group tells onContextItemSelected what to do. Rows outside
	 * the playlist get no entries. The ringtone entry also needs isPhoneIdle, matching the check
	 * in setAsRingtone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneIdle()) {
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
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			// The cache items (groups 11 to 19) are offered for a remote file only.
			if (item != null && item.isDownloadable()) {
				ActivityUtils.addCacheMenuItems(menu, info.position);
			}
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, dialog 2 shows track info, and dialog 3 is a progress
	 * dialog with a cancel listener. onPrepareDialog fills dialog 2 and starts the fetch for
	 * dialog 3 each time they show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case 2:
			// The inflated view is kept for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener59859(this)).create();
			break;

		case 3:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new ProgressCancelListener59859(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so it reflects the track at menu creation time.
	 * The refresh item is kept only when needRefreshAction is set; its reference lets
	 * showRefreshProgress and hideRefreshProgress swap in the spinner, and a spinner requested
	 * earlier starts here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if ( shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if ( shareItem != null) {
				ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if ( mShareActionProvider != null) {
					mShareActionProvider.setShareHistoryFileName("share_history.xml");
					mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActivityUtils.addCommonMenuItems(inflater, menu);
		if ( needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if ( startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Stops blinking, cancels a running info fetch, drops the service reference and clears the
		// background drawables.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		blinkTimer.stop();

		AudioService temp = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if ( bgView != null) {
			bgView.setImageDrawable(null);
			bgView.setBackgroundDrawable(null);
			bgView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Plays the tapped row, offset by listOffset; negative positions are skipped.
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			playTrack(listPosition);
			Analytics.trackEvent("Audio", "Play", "Audio59859");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items left unhandled here, including the shuffle choices and the repeat choices without
		// a playlist, go on to ActivityUtils.handleMenuItem and then to the superclass.
		boolean handledHere = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService
						.getClass()));
			}
			handledHere = true;
			break;

		case R.id.refresh:
			// Saving the scroll first lets refreshListAdapter restore it when the expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio59859");
			Analytics.logEvent("Audio", "Refresh", null);
			handledHere = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handledHere = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handledHere = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handledHere = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handledHere = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handledHere = true;
			break;

		default:
			break;
		}

		if (!handledHere) {
			if (!ActivityUtils.handleMenuItem(this, item)) {
				handledHere = super.onOptionsItemSelected(item);
			} else {
				handledHere = true;
			}
		}
		return handledHere;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves scroll and playback state every time the screen leaves the foreground.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Filled only while showingTrackInfo is true and the view exists; a missing title
			// shows track_has_no_title.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist, album, year, shoutcast and description follow one rule: heading, divider
				// and text are visible only for a non-empty value, and otherwise all three are
				// gone.
				View headerA = trackInfoView.findViewById(R.id.artist_heading);
				View lineA = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (headerA != null) {
						headerA.setVisibility(View.VISIBLE);
					}
					if (lineA != null) {
						lineA.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerA != null) {
						headerA.setVisibility(View.GONE);
					}
					if (lineA != null) {
						lineA.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View headerAl = trackInfoView.findViewById(R.id.album_heading);
				View lineAl = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (headerAl != null) {
						headerAl.setVisibility(View.VISIBLE);
					}
					if (lineAl != null) {
						lineAl.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerAl != null) {
						headerAl.setVisibility(View.GONE);
					}
					if (lineAl != null) {
						lineAl.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View headerY = trackInfoView.findViewById(R.id.year_heading);
				View lineY = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (headerY != null) {
						headerY.setVisibility(View.VISIBLE);
					}
					if (lineY != null) {
						lineY.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerY != null) {
						headerY.setVisibility(View.GONE);
					}
					if (lineY != null) {
						lineY.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View headerS = trackInfoView.findViewById(R.id.shoutcast_heading);
				View lineS = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (headerS != null) {
						headerS.setVisibility(View.VISIBLE);
					}
					if (lineS != null) {
						lineS.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (headerS != null) {
						headerS.setVisibility(View.GONE);
					}
					if (lineS != null) {
						lineS.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View headerD = trackInfoView.findViewById(R.id.description_heading);
				View lineD = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headerD != null) {
						headerD.setVisibility(View.VISIBLE);
					}
					if (lineD != null) {
						lineD.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						ScrollView scroll = 
							(ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroll != null) {
							// Posted to the scroll view's queue, so it runs after this call
							// returns and the new text is set.
							scroll.post(new ScrollRestorer(this, scroll));
						}
					}
				} else {
					if (headerD != null) {
						headerD.setVisibility(View.GONE);
					}
					if (lineD != null) {
						lineD.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live streams use InfoFetchTask on the URI. Other items read metadata from an asset
			// with MetadataTask, or from the URI with RemoteInfoTask. Each task is kept in
			// infoTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					InfoCallback cb = new InfoCallback(this, item);
					InfoFetchTask task = new InfoFetchTask(cb);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoCallback59859 trackInfoCallback = new TrackInfoCallback59859(this, item);
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(trackInfoCallback);
						infoTask = task;
						try {
							String assetName = item.getUri();
							String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed: folder "music" and name
							// "a.mp3" give "music/a.mp3"; otherwise the bare name is used.
							String assetPath = (playlistFolder != null) && !"".equals(playlistFolder)
									? playlistFolder + "/" + assetName : assetName;
							task.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ReadFailedRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(trackInfoCallback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item to fetch, a posted runnable reports it and the error is logged.
				if (uiHandler != null) {
					uiHandler.post(new NoItemRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Each time the menu opens, the submenu entries matching the stored shuffle and repeat modes
	 * are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int itemId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				}
				MenuItem curItem = submenu.findItem(itemId);
				if (curItem != null) {
					curItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int itemId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
				MenuItem curItem = submenu.findItem(itemId);
				if (curItem != null) {
					curItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if ( playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listViewState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listViewState != null) {
			// Applied once and then cleared, so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listViewState);
			listViewState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state and every track-info and flag field under the keys onCreate reads back.
	 * The dialog's scroll offset is written only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listViewState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listViewState);
		if ( trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if ( sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);

		streamType = PodcastPreferences.getPlayerType(this);

		// Both binds happen once per start, guarded by serviceConnected and bindRequested. The
		// player bind intent carries the START action and player type 0.
		if (!serviceConnected) {
			if (!bindRequested) {
				bindRequested = true;
				Intent bindIntent = new Intent("com.prilezo.gujarati.audio.action.START", null, this,
						AudioService.class);
				bindIntent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
				bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
				bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.prilezo.gujarati.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio59859$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio59859$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.prilezo.gujarati.Audio59859.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio59859$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver is built with no argument, so its activity field is set before
			// registration; its onReceive reads that field.
			audioCacheServiceReceiver = new Audio59859$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Refreshes the seek bar from the service, if it is already bound, before any broadcast
		// arrives.
		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Reverses onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels any pending task, unbinds when connected and unregisters every receiver.
	 * Dropping trackTitleView and seekBar makes the next start look them up again, and the spinner
	 * is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio59859_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		if (serviceConnected) {
			unbindService(playerConnection);
			unbindService(cacheConnection);
			// Resetting both flags lets the next onStart bind again.
			serviceConnected = false;
			bindRequested = false;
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
		AudioService service = audioService;
	}
}
