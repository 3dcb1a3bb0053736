/*
 * Shows one audio playlist as a list screen with transport controls, a seek bar and a track-info
 * dialog, and drives playback through a bound AudioService. The playlist is either built directly
 * from resource arrays, or loaded and expanded by Audio59861_PlaylistManager, which answers with
 * broadcasts that install the result here and hand it to the service. onStart binds the playback
 * and cache services and registers four broadcast receivers, and onStop undoes both, so every
 * service-dependent path checks audioService and audioCacheService for null. Shuffle and repeat
 * modes are stored in a shared preferences file, applied to both the activity's playlist and the
 * service's playlist, and read back each time the menu or an icon is refreshed. A long-press menu
 * on each row sets the track as a ringtone, notification or alarm sound, shares it, shows its
 * info, or downloads, plays, resets or deletes its cached copy.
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

public class Audio59861 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Passed to the playlist manager as the file name the expanded playlist is loaded from and
	 * saved to.
	 */
	private static final String FILENAME = "Audio59861_playlist.json";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, sent as the maximum age of a stored playlist when
	 * onCreate asks the manager to load it.
	 */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000; // 24 hours
	/**
	 * Static, so every instance shares it; onCreate only asks it whether the action bar should use
	 * home-as-up.
	 */
	private static HomeAsUpChecker adHelper = new HomeAsUpChecker();
	private static boolean sEnabled = true;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActivityUtils.getThemeIndex and later
	 * theme calls reuse it.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created lazily by showToast and reused, so a new message replaces the one on screen instead
	 * of queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * onStop unbinds both service connections only while this is true, then clears it together
	 * with serviceBindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Keeps onStart and playTrackAt from binding a second time while a bind is already pending.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * True when the playlist comes from the playlist manager rather than straight from resource
	 * arrays; it decides whether onStop saves the playlist and whether onRestart calls the
	 * lifecycle hook, and it survives recreation through the instance bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; while it is null, showRefreshProgress
	 * can only record the request in progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a refresh spinner was asked for before the menu item existed; onCreateOptionsMenu
	 * shows it once the item is found, and the flag is kept across recreation.
	 */
	private boolean progressPending;

	boolean pendingSetup;
	/**
	 * Saved and restored through the bundle; onPrepareDialog fills the info views only while it is
	 * true.
	 */
	boolean showingTrackInfo;

	/**
	 * Inflated once by onCreateDialog for dialog 2, then searched by onPrepareDialog and
	 * onSaveInstanceState for its text rows and scroll view.
	 */
	private View trackInfoView;

	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState and restored by a task
	 * posted to the scroll view.
	 */
	int trackInfoScrollY;
	/**
	 * The six info strings below are written to and read from the instance bundle; a null or empty
	 * value hides its heading, divider and text in the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched or shown; saving it under "GettingTrackInfo" lets onCreate
	 * tell that track info was in progress.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Last text passed to setTrackTitle, saved with the instance state and shown again in
	 * onCreate.
	 */
	String statusText;
	/**
	 * The playlist shown in the list; it can stay null until the playlist manager broadcasts that
	 * a playlist was loaded or expanded.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indexes in the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Set by onRestoreInstanceState and applied once in onResume, which then clears it so it is
	 * not applied twice.
	 */
	private Parcelable listState;

	/**
	 * Decides whether the options menu keeps the refresh action; only expandable playlists set it.
	 */
	private boolean needRefreshAction;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * True only when the activity started without saved state; restoreListPosition reads it once
	 * to decide on auto-play, then clears it.
	 */
	boolean initialLoad;
	/**
	 * These flags gate both adding the context and share menu items and acting on them when
	 * chosen.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * Each receiver below is created and registered in onStart only when null, and unregistered
	 * and set back to null in onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	PendingTask pendingTask;
	/**
	 * A single cache-state pass at a time; startCacheSyncTask cancels the previous one and onStop
	 * cancels and clears it.
	 */
	private CacheStateSyncTask cacheSyncTask;
	/**
	 * Null until the service connection delivers the bound service and again after onDestroy, so
	 * each use is guarded.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection59861(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection59861(this);
	private TextView trackTitleView;
	/**
	 * Looked up again by updateSeekBar and dropped in onStop, so receivers must check it for null.
	 */
	SeekBar seekBar;
	private TextView timeTotalView;
	TextView timeCurrentView;
	/**
	 * Started when playback is paused and stopped on the other states, where the current-time view
	 * is forced back to visible.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkingViewTask(this));
	/**
	 * Built on the thread that creates the activity, so error toasts posted through it run on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate; it stays -1 if no display is returned.
	 */
	private int rotation = -1;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	boolean controlsShown = false;
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask59861(this);

	/**
	 * Builds "title (album, artist, year)" with only the non-empty parts, adds the item's URI when
	 * it is to be shared, and wraps the result in the listening_to string. Example: title "Song",
	 * album "A", no artist, year "1999" gives "Song (A, 1999)". With no title the text is the URI
	 * alone, and a null item gives an empty text inside the format string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		boolean authorsVisible = false;
		boolean albumVisible = false;
		boolean yearVisible = false;
		String text = "";
		if (audioItem != null) {
			text = audioItem.getTitle();

			if (text != null && text.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();

				albumVisible = album != null && album.length() > 0;
				authorsVisible = artist != null && artist.length() > 0;
				yearVisible = year != null && year.length() > 0;

				// The bracket is only added when at least one of album, artist or year has text,
				// so a bare title carries no empty "()".
				if (authorsVisible || albumVisible || yearVisible) {
					text += " (";

					// Album leads, then artist, then year, each separated by ", "; with no album
					// the artist leads, and year alone stands by itself.
					if (albumVisible) {
						text += album;
						if (authorsVisible)
							text += ", " + artist;
						if (yearVisible)
							text += ", " + year;
					} else if (authorsVisible) {
						text += artist;
						if (yearVisible)
							text += ", " + year;
					} else if (yearVisible) {
						text += year;
					}

					text += ")";
				}

				// The URI is separated by one space only when text precedes it.
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0)
						text += " ";
					text += audioItem.getUri();
				}
			} else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					text = audioItem.getUri();
				} else {
					text = "";
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid item, a non-live track and
	 * the phone check; the first failure shows a long toast and returns. When all pass, the item,
	 * the playlist folder and the ringtone type are sent to SetRingtoneService, whose outcome
	 * arrives at SetRingtoneReceiver.
	 */
	private void setRingtoneFromTrack(int trackNum, int ringtoneType) {
		// Can't write to external storage if not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem audioItem = null;
		// An out-of-range index leaves audioItem null so the next check reports it instead of
		// throwing.
		if (playlist.isValidIndex(trackNum)) {
			audioItem = playlist.getItem(trackNum);
		}

		if (audioItem == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (audioItem.getTrackType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		// Only the ringtone type needs isPhoneIdle to return true; notification and alarm sounds
		// skip this check.
		if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(this, SetRingtoneService.class);
		intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", audioItem);
		intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on the first call and swapping
	 * its playlist afterwards, then returns to the scroll position saved by saveListPosition. The
	 * list view used for scrolling is the activity's own, not the argument, which only has to be
	 * non-null.
	 */
	void restoreListPosition(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59861));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reads the activity-private preferences that saveListPosition writes; with nothing
			// saved, it scrolls to row 0 at offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Runs only on the first bind after a fresh start and only with a bound service: if a
			// start was requested or the service is paused on a different playlist, playback
			// begins at track 0. Clearing initialLoad keeps later rebinds from restarting
			// playback.
			if (initialLoad && playlist != null && audioService != null) {
				boolean isSameSource = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStartRequested() || (audioService.isPaused() && !isSameSource)) {
					playTrackAt(0);
				}
				initialLoad = false;
			}

			// The rows' cache states follow the playlist just bound.
			startCacheSyncTask();
		}
	}

	/**
	 * Ignores null or empty messages; the shared toast shows short messages and its text is
	 * replaced in place.
	 */
	private void showToast(String message) {
		if (message == null || message.length() <= 0)
			return;

		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * Any mode other than SHUFFLE, including values added later, shows the shuffle-off icon.
	 */
	void updateShuffleIcon(PlaylistMode mode) {
		ImageView shuffleBox = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleBox != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, shuffling each
	 * when the mode is SHUFFLE, then updates the icon, stores the mode and shows the optional
	 * message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
			// The service's playlist is shuffled separately only when there is no activity
			// playlist or its order differs from the one just shuffled; when both share the same
			// order it is not shuffled a second time.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !audioServicePlaylist.isSameOrder(playlist) : true))
				audioServicePlaylist.shuffle();
		}

		updateShuffleIcon(mode);

		// getPlaylistMode reads this same file and key, so the choice wins over the playlist's own
		// mode after a restart; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Maps each repeat mode to its indicator; unknown modes show repeat-off.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatBox = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatBox != null) {
			switch (mode) {
				case OFF:
					repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatBox.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Same flow as setPlaylistMode for the repeat mode: service, playlist, icon, stored preference
	 * that getRepeatMode reads, then the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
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

		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	/**
	 * Shows the pause button only while playing and while the service plays this activity's
	 * playlist; otherwise the play button. Exactly one of the two is visible when both views
	 * exist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);

		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);

		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * path the cache service maps the URL to.
	 */
	boolean isTrackCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0 && new File(audioCacheService.getPath(url)).exists();
	}

	/**
	 * Starts a new cache state pass over the playlist; a running one is cancelled first.
	 */
	void startCacheSyncTask() {
		// A pass that is still running on an old playlist is cancelled so its results do not land
		// on the rows of the new one.
		if (cacheSyncTask != null)
			cacheSyncTask.cancel(true);
		// The activity is attached before execute so the task has it from its first step.
		cacheSyncTask = new CacheStateSyncTask();
		cacheSyncTask.activity = this;
		cacheSyncTask.execute();
	}

	/**
	 * Makes the position current in the activity's playlist, hands that playlist to the service
	 * and sends a play intent carrying the track index. If the service is not yet bound, the same
	 * intent is used to bind; otherwise the seek bar is refreshed at once.
	 */
	private void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// The item comes from the adapter, so the position must be a valid adapter index.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			// Continue-playing is switched off before the play intent is sent.
			audioService.setContinuePlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", position);

			startService(intent);

			// updateSeekBar only reloads the title when this is null, so clearing it makes the
			// next refresh show the new track's title.
			trackTitleView = null;

			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	// Hands the given playlist to the service, keeping the service's current track where possible.
	private void syncWithServicePlaylist(Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist; when the service has no playlist
		// yet, the new one is handed over directly.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The playlist cache is reset before the comparisons below.
				Playlist.resetCache();
				// When the service still holds the activity's current playlist instance, the index
				// search is skipped and only the playback state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A playlist from a different source is not handed to the service at all.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int position = servicePlaylist.getCurrentIndex();
					// The service's own index is kept when it still points at the item being
					// played; otherwise the item is searched in the new playlist, first as an item
					// and then by URI. Example: the service index is 3 but its current item now
					// sits at 5 after an expansion, so indexOf gives 5.
					if (position == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							position = newPlaylist.indexOf(currentItem);
							if (position == -1) {
								position = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// Copying the service state lets the rows show the track as playing or paused.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Looks the view up lazily, so it works after onStop has dropped other view references.
	 */
	private void setTotalTimeText(String text) {
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);

		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Same lazy lookup as setTotalTimeText, for the elapsed-time view.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);

		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the transport buttons and the shuffle and repeat boxes registered in onCreate.
	 */
	@Override
	public void onClick(View item) {
		if (item != null) {
			if (item.getId() == R.id.play) {
				if (audioService != null) {
					// The service is given this activity's playlist before playing, and the
					// current index, or 0 with no playlist, picks the track.
					audioService.setPlaylist(playlist);
					audioService.notifyPlaylistChanged();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					startService(intent);

					Analytics.trackEvent("Audio", "Play", "Audio59861");
				}
			} else if (item.getId() == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (item.getId() == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (item.getId() == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the local cursor moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (item.getId() == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (item.getId() == R.id.indicator_shuffle_box) {
				// Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (item.getId() == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode
				// each time.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// An id of -1 is not one of this activity's items and goes straight to the default
		// handler.
		if (item.getItemId() != -1) {
			boolean handled = true;

			// onCreateContextMenu uses the row's adapter position as the item id, so adding
			// listOffset gives the playlist index.
			int trackNum = item.getItemId() + listOffset;
			AudioItem audioItem = null;
			// Group ids match those used in onCreateContextMenu; unknown groups fall through to
			// the default handler and its result is returned.
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (!ringtoneMenuEnabled)
						break;
					setRingtoneFromTrack(trackNum, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // notification sound
					if (!notificationMenuEnabled)
						break;
					setRingtoneFromTrack(trackNum, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // alarm sound
					if (!alarmMenuEnabled)
						break;
					setRingtoneFromTrack(trackNum, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // share
					if (!shareMenuEnabled)
						break;

					Intent intent = null;

					if (playlist != null) {
						audioItem = playlist.getItem(trackNum);

						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							// Falls back to the app name when the built text is empty.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
						startActivity(intent);
					break;
				case 6: // track info
					if (playlist != null) {
						audioItem = playlist.getItem(trackNum);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the info fetch
							// when dialog 3 is shown.
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}

					break;
				case 11: // download and play
					if (playlist != null) {
						audioItem = playlist.getItem(trackNum);
						// Downloads are only offered for downloadable, non-live items; the bound
						// cache service is used directly, otherwise the cache service is started
						// with a DOWNLOAD intent carrying the URI and AUTOPLAY true.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent startIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
								startIntent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
								startService(startIntent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio59861");
						}
					}
					break;
				case 12: // download only
					if (playlist != null) {
						audioItem = playlist.getItem(trackNum);
						// Same as download-and-play, but the started service gets AUTOPLAY false.
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent startIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								startIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
								startIntent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
								startService(startIntent);
							}
						}
					}
					break;
				case 13: // cancel download
					// Cancelling needs a bound cache service; without one nothing happens.
					if (playlist != null && audioCacheService != null) {
						audioItem = playlist.getItem(trackNum);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14: // play
					playTrackAt(trackNum);
					Analytics.trackEvent("Audio", "Play", "Audio59861");
					break;
				case 15: // play
					playTrackAt(trackNum);
					Analytics.trackEvent("Audio", "Play", "Audio59861");
					break;
				case 16: // pause
					// Pause and stop only act when the service plays this playlist and the chosen
					// row is its current track.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				case 18: // reset track progress
					boolean changed = false;

					// For the current track the service seeks to 0 and the stored progress is
					// zeroed when the cache service is bound; for any other track only the stored
					// progress is zeroed, and that needs the cache service.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackNum)) {
							audioService.notifyPlaylistChanged();
							audioService.setContinuePlaying(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setItemProgress(playlist.getItemKey(trackNum), 0);
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemProgress(playlist.getItemKey(trackNum), 0);
							changed = true;
						}
					}

					// Rows are redrawn only when some progress actually changed.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}

					break;
				case 19: // delete cached file
					if (playlist != null) {
						audioItem = playlist.getItem(trackNum);
						if (audioItem != null) {
							// Deletes through the bound cache service, or starts it with a DELETE
							// intent carrying the URI.
							if (audioCacheService != null) {
								audioCacheService.deleteFile(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}

			return handled;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Sets up the views and listeners, restores saved state, then either asks the playlist manager
	 * to load the playlist or builds it from resources and binds it at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; a null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color that fails to parse is ignored and the layout's color stays.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		Analytics.initialize(this);

		if (themeId == -1)
			themeId = ActivityUtils.getThemeIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59861_background_image);
		}

		// True when the saved state shows track info was being fetched or shown.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown before any broadcast arrives.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Only a fresh start may trigger auto-play in restoreListPosition.
		initialLoad = savedInstanceState == null;

		// While the manager is already loading or expanding, its broadcast delivers the playlist,
		// so no new request is sent.
		if (!Audio59861_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio59861_track_types, R.array.Audio59861_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is ONE_DAY normally and 0 while track info is shown or being
				// restored.
				long maxAge = !showingTrackInfo && !restoringTrackInfo ? ONE_DAY : 0L;
				Intent intent = new Intent("com.prilezo.gujarati.Audio59861.PlaylistManager.action.LOAD", null, this, Audio59861_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", FILENAME);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
			} else {
				// Non-expandable playlists are built synchronously from the track resource arrays
				// with the stored modes and bound right away.
				playlist = new PlaylistExpander(this)
						.setPath("Audio59861/playlist_456958_492409_59861")
						.setTrackResources(this, R.array.Audio59861_track_files, R.array.Audio59861_track_titles,
								R.array.Audio59861_track_descriptions, R.array.Audio59861_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();
				restoreListPosition(listView);
			}
		} else {
			// A fresh start while the manager is busy still needs to know whether the refresh
			// action applies.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio59861_track_types, R.array.Audio59861_track_files);
			}
			// The spinner request is recorded in progressPending until the menu exists.
			if (Audio59861_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.init();
		AdsHelper.setup(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackNum = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackNum)) {
			AudioItem audioItem = playlist.getItem(trackNum);
			if (audioItem != null) {
				// The track-info item is only added when the item exists; otherwise the header
				// uses the generic title.
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone item also needs isPhoneIdle to return true, matching the check in
			// setRingtoneFromTrack.
			if (ringtoneMenuEnabled && isPhoneIdle())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			// The cache items (groups 11 to 19) are offered for a remote file only.
			if (audioItem != null && audioItem.isDownloadable())
				ActivityUtils.addCacheMenuItems(menu, info.position);
		}
	}

	/**
	 * Dialog 2 shows track info, 0 is a general progress dialog and 3 is the indeterminate
	 * "getting track info" dialog; contents are filled in onPrepareDialog each time one is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case 2: // track info
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView so onPrepareDialog and
				// onSaveInstanceState can reach its rows.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new InfoDialogClickListener59861(this))
						.setOnCancelListener(new InfoDialogCancelListener59861(this))
						.create();
				break;
			case 0: // progress
				dialog = DialogFactory.createDialog(this);
				break;
			case 3: // getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new ProgressDialogCancelListener59861(this));
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the menu, wires the share provider or removes the share item, adds the common items
	 * and keeps or removes the refresh action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					// Set a file name to persist contents between sessions.
					shareProvider.setShareHistoryFileName("share_history.xml");
					// Set the share intent.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActivityUtils.addCommonMenuItems(inflater, menu);

		// Now that the refresh item exists, a spinner requested earlier is shown.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink timer, cancels a running info fetch, drops the service and the background
	 * drawable references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		blinkTimer.stop();

		AudioService activeService = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		if (trackInfoItem != null)
			trackInfoItem = null;

		audioService = null;

		// Clearing both drawables releases the loaded background image with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		int position = listOffset + pos;

		// Negative positions are ignored; any other row starts playback of that track.
		if (position >= 0) {
			playTrackAt(position);
			Analytics.trackEvent("Audio", "Play", "Audio59861");
		}

		super.onListItemClick(l, v, pos, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			// The list position is saved first so the list can return to it when the expanded
			// playlist is bound.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio59861");
				Analytics.logEvent("Audio", "Refresh", null);
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items are only handled when a playlist exists.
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
				if (playlist != null) {
					AudioService activeService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
		}

		// Items not handled here go to the common menu handler, then to the default one.
		return (handled || ActivityUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause keeps the scroll position and current track for the next
		// restoreListPosition.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For the info dialog, each field shows its heading, divider line and text only when its
		// value is non-empty; an empty title shows the no-title string instead.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfoTitleView = null;
				View textView = null;
				View lineView = null;

				trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackInfoTitleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoTitleView.setText(trackInfoTitle);
					} else {
						trackInfoTitleView.setText(getString(R.string.track_has_no_title));
					}
				}

				textView = trackInfoView.findViewById(R.id.artist_heading);
				TextView trackInfoArtistView = null;
				lineView = trackInfoView.findViewById(R.id.artist_line);
				trackInfoArtistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (trackInfoArtistView != null) {
						trackInfoArtistView.setText(trackInfoArtist);
						trackInfoArtistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (trackInfoArtistView != null)
						trackInfoArtistView.setVisibility(View.GONE);
				}

				textView = trackInfoView.findViewById(R.id.album_heading);
				TextView trackInfoAlbumView = null;
				lineView = trackInfoView.findViewById(R.id.album_line);
				trackInfoAlbumView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (trackInfoAlbumView != null) {
						trackInfoAlbumView.setText(trackInfoAlbum);
						trackInfoAlbumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (trackInfoAlbumView != null)
						trackInfoAlbumView.setVisibility(View.GONE);
				}

				textView = trackInfoView.findViewById(R.id.year_heading);
				TextView trackInfoYearView = null;
				lineView = trackInfoView.findViewById(R.id.year_line);
				trackInfoYearView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (trackInfoYearView != null) {
						trackInfoYearView.setText(trackInfoYear);
						trackInfoYearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (trackInfoYearView != null)
						trackInfoYearView.setVisibility(View.GONE);
				}

				textView = trackInfoView.findViewById(R.id.shoutcast_heading);
				TextView trackInfoShoutcastView = null;
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoShoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (trackInfoShoutcastView != null) {
						trackInfoShoutcastView.setText(trackInfoShoutcast);
						trackInfoShoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (trackInfoShoutcastView != null)
						trackInfoShoutcastView.setVisibility(View.GONE);
				}

				textView = trackInfoView.findViewById(R.id.description_heading);
				TextView trackInfoDescriptionView = null;
				lineView = trackInfoView.findViewById(R.id.description_line);
				trackInfoDescriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (textView != null)
						textView.setVisibility(View.VISIBLE);
					if (lineView != null)
						lineView.setVisibility(View.VISIBLE);
					if (trackInfoDescriptionView != null) {
						trackInfoDescriptionView.setText(trackInfoDescription);
						trackInfoDescriptionView.setVisibility(View.VISIBLE);
						ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (trackInfoScrollView != null) {
							// Posted so the stored scroll offset is applied after the dialog has
							// laid out its text.
							trackInfoScrollView.post(new ScrollToPositionTask59861(this, trackInfoScrollView));
						}
					}
				} else {
					if (textView != null)
						textView.setVisibility(View.GONE);
					if (lineView != null)
						lineView.setVisibility(View.GONE);
					if (trackInfoDescriptionView != null)
						trackInfoDescriptionView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Stream items go to InfoFetchTask, bundled assets are opened as a file descriptor,
			// and anything else is fetched by URL with RemoteInfoTask. The running task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem audioItem = trackInfoItem;

			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamInfoCallback cb = new StreamInfoCallback(this, audioItem);
					InfoFetchTask task = new InfoFetchTask(cb);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					TrackInfoMetadataCallback59861 cb = new TrackInfoMetadataCallback59861(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(cb);
						trackInfoTask = task;
						try {
							String url = audioItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Assets live under the playlist folder when one is set: folder
							// "audio" and URL "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							// openFd opens the asset as a file descriptor, which throws
							// IOException when the path is missing.
							task.execute(getAssets().openFd(url));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask59861(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(cb);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// Without an item, an error toast is posted and the failure logged.
				if (handler != null) {
					handler.post(new UnableToGetInfoToast59861(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			// The general progress dialog is prepared by the shared factory.
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlaylistMode playlistMode = getPlaylistMode();
				MenuItem item = subMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// Starts at repeat-off so a mode without a case still checks an item.
				int id = R.id.repeat_mode_off;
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
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The lifecycle hook only runs for playlists loaded through the manager.
		if (playlistExpandable)
			LifecycleHelper.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume so it is applied after the list is rebound.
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
		// Marks that a configuration change is retaining state; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is only captured while it is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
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

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// Both services are bound under one flag, and onStop unbinds both together.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
			// The bind intent carries player type 0.
			intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
			filter.addAction("com.prilezo.gujarati.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// The receiver gets its activity before registration so its first broadcast can reach the
		// playlist.
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Brings the seek bar, times and buttons up to date with the service after returning to
		// the screen.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio59861_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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

		// Dropping these makes the next updateSeekBar look the views up again and reload the
		// title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService activeService = audioService;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, plus the playlist state and
	 * current index. Example: row 12 scrolled 30 px up stores listIndex 12 and listTop -30, which
	 * setSelectionFromTop restores.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int top = itemView == null ? 0 : itemView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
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
	 * The stored preference wins; valueOf throws IllegalArgumentException for a string that is not
	 * a RepeatMode name. The playlist, then the service, then OFF are used only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * True when the service's playlist has the same source as this activity's; transport, seek bar
	 * and broadcast handling depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Returns true when no telephony service is returned or the device reports a phone type other
	 * than none.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track placeholder, plus the
	 * current item's URI when it is to be shared; otherwise builds the text from the playlist's
	 * current item, and falls back to the app name.
	 */
	private Intent createShareIntent() {
		String text = "";

		// Get text for the ShareActionProvider.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (text.length() > 0)
					text += " ";
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActivityUtils.getAppName(this, themeId));
		}

		// Create share intent.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Shows the spinner on the refresh item, or records the request until onCreateOptionsMenu
	 * provides the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Builds an empty playlist with the stored modes, registers it with the manager and asks the
	 * manager to expand it from the track resource arrays and save it; the PLAYLIST_EXPANDED
	 * broadcast then installs the result.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59861.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59861_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
				.setPath("Audio59861/playlist_456958_492409_59861")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();

		if (playlist != null) {
			Audio59861_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59861_track_files);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59861_track_titles);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59861_track_descriptions);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59861_track_types);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", FILENAME);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

	/**
	 * The manager is given this playlist before the SAVE intent so the service saves the current
	 * one.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.prilezo.gujarati.Audio59861.PlaylistManager.action.SAVE", null, this, Audio59861_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", FILENAME);
		Audio59861_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Enables and fills the seek bar only while the service plays this playlist; otherwise it is
	 * disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {
					// The service duration becomes the bar's maximum, so progress uses the same
					// units as getPosition.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position or duration of -1 shows "0:00" instead of a formatted time.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
						setTotalTimeText(TimeFormatter.format(duration));
					else
						setTotalTimeText("0:00");

					// Progress updates are scheduled only while playing; the runnable is posted
					// 1000 ms later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new change listener is installed on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener59861(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Stores the text in statusText as well, so it survives recreation even when the view is
	 * missing.
	 */
	final void setTrackTitle(String text) {
		statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Listens for finished downloads; the activity is assigned in onStart before registration.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio59861 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			final Audio59861 activity = this.activity;
			// A track downloaded to be played is played, when the playlist holds it.
			if (intent.getBooleanExtra("com.prilezo.gujarati.extra.AUTOPLAY", false) && activity.playlist != null) {
				int index = activity.playlist.indexOfUri(intent.getStringExtra("com.prilezo.gujarati.extra.FROM_URI"));
				if (index >= 0)
					activity.playTrackAt(index);
			}
		}
	}

	/**
	 * Installs the playlist the manager delivers and reacts to load, save, expand and error
	 * broadcasts.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio59861 activity;

		public PlaylistManagerReceiver(Audio59861 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update.
			} else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When no stored playlist could be loaded, it is expanded from resources instead.
				activity.expandPlaylist();
			} else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced: true when the service has no playlist
				// or holds one with the same source as the old activity playlist.
				boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				// The stored modes are applied to the incoming playlist so user choices outlast a
				// reload.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist activePlaylist = Audio59861_PlaylistManager.getCurrentPlaylist();
				if (activePlaylist != null) {
					activity.playlist = activePlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncWithServicePlaylist(activity.playlist);

					activity.restoreListPosition(activity.getListView());
					activity.updateShuffleIcon(activity.getPlaylistMode());
					activity.updateRepeatIcon(activity.getRepeatMode());
					// A loaded playlist is saved again straight away.
					activity.savePlaylist();
					// The service only receives the new playlist when it was already playing this
					// one or had none.
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
					activity.updateSeekBar();
					// Starts the blink timer after updateSeekBar when the track is paused.
					if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.blinkTimer != null)
							activity.blinkTimer.start();
					}
				}
			} else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same install steps as PLAYLIST_LOADED, without the save and the blink timer; the
				// spinner is hidden even when no playlist was delivered.
				boolean isPlaying = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist activePlaylist = Audio59861_PlaylistManager.getCurrentPlaylist();
				if (activePlaylist != null) {
					activity.playlist = activePlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncWithServicePlaylist(activity.playlist);

					activity.restoreListPosition(activity.getListView());
					activity.updateShuffleIcon(activity.getPlaylistMode());
					activity.updateRepeatIcon(activity.getRepeatMode());
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.notifyPlaylistChanged();
					}
				}

				activity.hideRefreshProgress();
			} else if ("com.prilezo.gujarati.Audio59861.PlaylistManager.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS");
				if (message != null) {
					// valueOf throws IllegalArgumentException on an unknown status string; only
					// ERROR_EXPANDING hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(message);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Updates the controls from playback broadcasts; every broadcast is ignored unless the service
	 * plays this activity's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio59861 activity;

		public AudioServiceReceiver(Audio59861 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (activity.isPlayingPlaylist()) {
				if ("com.prilezo.gujarati.broadcast.STATE_CHANGED".equals(action)) {
					// The state extra must hold a PlaybackState name, otherwise valueOf throws.
					PlaybackState playbackState = PlaybackState.valueOf(intent.getStringExtra("com.prilezo.gujarati.extra.STATE"));
					int playerType = intent.getIntExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					switch (playbackState) {
						// Preparing shows the new title and the pause button, stops blinking and
						// resets the bar and time to zero.
						case Preparing:
							if (activity.audioService != null)
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							activity.updatePlayPauseButtons(true);

							if (activity.blinkTimer != null && activity.timeCurrentView != null) {
								activity.blinkTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);

							activity.setCurrentTimeText("0:00");
							break;
						case Stopped:
							// The bar is looked up again because onStop may have dropped the
							// reference.
							if (activity.seekBar == null)
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);

							if (activity.seekBar != null)
								activity.seekBar.setProgress(0);

							activity.setCurrentTimeText("0:00");
							activity.updatePlayPauseButtons(false);

							if (activity.blinkTimer != null && activity.timeCurrentView != null) {
								activity.blinkTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							// The title is cleared on stop unless it already shows the no-track
							// placeholder.
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
							break;
						case Playing:
							// updateSeekBar reloads duration and position and schedules progress
							// updates.
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);

							if (activity.blinkTimer != null && activity.timeCurrentView != null) {
								activity.blinkTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						// Paused keeps the play button shown and blinks the elapsed time.
						case Paused:
							activity.updatePlayPauseButtons(false);

							if (activity.blinkTimer != null)
								activity.blinkTimer.start();
							break;
						default:
							break;
					}
					// Every state change redraws the rows and restarts the cache-state pass.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					activity.startCacheSyncTask();
				} else if ("com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// The reported position feeds both the bar and the elapsed-time text;
						// without a bar nothing changes.
						int position = intent.getIntExtra("com.prilezo.gujarati.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTimeText(TimeFormatter.format(position));
					}
				} else if ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT");
					// An empty text shows the no-track placeholder; a non-empty text is blanked
					// while the service is stopped and the title is not already that placeholder.
					if (text != null && text.length() != 0) {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								text = "";
							}
						}
					} else {
						text = activity.getString(R.string.no_track);
					}
					activity.setTrackTitle(text);
				} else if ("com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to update.
				} else if ("com.prilezo.gujarati.broadcast.ERROR".equals(action)) {
					// A non-null error message replaces the track title.
					String errorMessage = intent.getStringExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Receives the ringtone service's result broadcasts; both the success and error actions are
	 * left without an update.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio59861 activity;

		public SetRingtoneReceiver(Audio59861 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to update.
			} else if ("com.prilezo.gujarati.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to update.
			}
		}
	}
}
