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
 * List activity for one playlist. It shows the tracks, drives AudioService through intents and
 * binding, uses AudioCacheService for caching, and listens for three kinds of broadcasts. Services
 * are bound and receivers registered in onStart and released in onStop, so views and service
 * references may be null outside that window.
 */
public class Audio59864 extends SherlockListActivity implements View.OnClickListener {
	
    /** Indicates whether this is the first time this activity has been launched in this VM. */
	private static boolean firstLaunch = true;
	
	/** Object that determines whether the action bar "up" affordance should be shown. */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	/** Index of the theme used by this activity, or -1 if it is not known yet. */
	int themeIndex = -1;
	
	/** The track whose info is being fetched, or {@code null}. */
	AudioItem trackInfoItem;

	/** Reference to the task that is fetching the track info to show, or {@code null}. */
	TrackInfoTask trackInfoTask;
	
	/** The View object that contains all the track info, or {@code null}. */
	private View trackInfoView;
	
	/** Track title from the metadata, or {@code null} if we don't know it (yet). */
	String trackInfoTitle;
	
	/** Track album from the metadata, or {@code null} if we don't know it (yet). */
	String trackInfoAlbum;
	
	/** Track artist from the metadata, or {@code null} if we don't know it (yet). */
	String trackInfoArtist;
	
	/** Track year from the metadata, or {@code null} if we don't know it (yet). */
	String trackInfoYear;
	
	/** SHOUTcast metadata for the track, or {@code null} if we don't know it (yet). */
	String trackInfoShoutcast;
	
	/** Track description from the metadata, or {@code null} if we don't know it (yet). */
	String trackInfoDescription;
	
	/** Current position in the scrollview of the track info dialog. */
	int trackInfoScrollY;

	/** {@code true} if we are currently showing the track info dialog. */
	boolean showingTrackInfo;
	
	/** The playlist of audio items for display. */
	Playlist playlist;
	
	/** Type of player to use for playback. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/** Whether or not the ringtone context menu item is enabled. */
	private boolean ringtoneEnabled = true;
	
	/** Whether or not the notification sound context menu item is enabled. */
	private boolean notificationEnabled = true;
	
	/** Whether or not the alarm sound context menu item is enabled. */
	private boolean alarmEnabled = true;
	
	/** Whether or not the share context menu item is enabled. */
	private boolean shareEnabled = true;
	
	/** Whether or not the share item in the options menu is enabled. */
	private boolean shareMenuEnabled = true;
	
	/** Handler for posting work to the UI thread. */
	private final Handler handler = new Handler();
	
	/** Toast for showing status messages quickly. */
	private Toast toast = null;
	
	/** Receiver for events from the {@link AudioService}. */
	private Audio59864$AudioServiceReceiver audioServiceReceiver;
	
	/** Receiver for events from the {@code SetRingtoneService}. */
	private Audio59864$SetRingtoneReceiver setRingtoneReceiver;
	
	/** Receiver for events from the {@link Audio59864_PlaylistManager}. */
	private Audio59864$PlaylistManagerReceiver playlistManagerReceiver;
	
	/** Receiver for events from the {@link AudioCacheService}. */
	private Audio59864$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * The TextView containing the name of the track that is playing (or paused).
	 * May be {@code null} if the activity has been stopped, or at other times.
	 */
	private TextView trackTitleView;
	
	/**
	 * The TextView containing the current time of the track that is playing (or paused).
	 * May be {@code null} if the activity has been stopped, or at other times.
	 */
	TextView currentTimeView;
	
	/**
	 * The TextView containing the total time of the track that is playing (or paused).
	 * May be {@code null} at times.
	 */
	private TextView totalTimeView;
	
	/**
	 * The SeekBar showing the progress of the current track.
	 * May be {@code null} if the activity has been stopped, or at other times.
	 */
	SeekBar seekBar;
	
	/** Timer that makes the current playback time blink while playback is paused. */
	PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkRunnable(this));
	
	/** Blink phase of the current time: {@code true} when the next tick shows it again. */
	boolean finishing;
	
	/** Task for updating the current playback position, posted to the seek bar while playing. */
	Runnable progressRunnable = new ProgressUpdateRunnable59864(this);
	
	/** The text shown in the track title field. */
	String statusText;
	
	/** {@code ImageButton} for initiating playback. May be {@code null}. */
	private ImageButton playButton;
	
	/** {@code ImageButton} for pausing playback. May be {@code null}. */
	private ImageButton pauseButton;
	
	/** View for the background image. */
	private ImageView backgroundImage;
	
	/** Refresh action, or {@code null}. */
	private MenuItem refreshMenuItem;
	
	/** Audio playback/control service object. */
	AudioService audioService;

	/** {@code true} if we are connected to the {@link AudioService}, otherwise {@code false}. */
	boolean serviceConnected = false;
	
	/** {@code true} if we have initiated binding to the service and it hasn't completed yet, otherwise {@code false}. */
	private boolean bindingRequested = false;
	
	/** Audio caching service object. */
	AudioCacheService cacheService;
	
	/** {@code true} if we are connected to the {@link AudioCacheService}. */
	boolean cacheServiceConnected;
	
	/** {@code true} if binding to the {@link AudioCacheService} has been requested. */
	boolean cacheBindingRequested = false;
	
	/** Connection to the {@link AudioService}. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection59864(this);
	
	/** Connection to the {@link AudioCacheService}. */
	private ServiceConnection cacheConnection = new CacheServiceConnection59864(this);
	
	/**
	 * {@code true} if the activity was created without saved state, so that the first
	 * track may be started once the playlist has been bound to the list.
	 */
	boolean initialLoad;
	
	/** Whether or not the playlist of this activity can be expanded by the playlist manager. */
	private boolean playlistExpandable;

	/** Task that is cancelled when the activity stops, or {@code null}. */
	private AudioCacheSyncTask loadTask;
	
	/** {@code true} when this activity is being recreated (e.g. reorientation), otherwise {@code false}. */
	private boolean retainingInstance = false;
	
	/** Saved state of the list, so we can restore it in onResume(). */
	private Parcelable listState;
	
	/** Offset added to list positions to get playlist indices. */
	private int listOffset;
	
	/** Rotation of the display when the activity was created. */
	private int lastRotationIndex = -1;
	
	/** If {@code true}, begin animating the progress indicator as soon as it's ready. */
	private boolean progressPending;
	
	/** If {@code true}, the refresh action is shown in the options menu. */
	private boolean needRefreshAction;

	/** Task that is pending completion, or {@code null} if no task is pending. */
	PendingTask pendingTask;
	
	/** Returns a "Listening to ..." text describing the specified audio item. */
	private String describeItem(AudioItem item) {
		// Builds "title (album, artist, year)" from whichever parts are non-empty, in that order.
		// For title "Intro", an empty album, artist "A" and year "1999" the result is "Intro (A,
		// 1999)". Without a title the URI alone is used, and a null item gives an empty
		// description.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				boolean shouldShowAlbum = false;
				boolean shouldShowArtist = false;
				boolean shouldShowYear = false;
				String albumPortion = item.getAlbum();
				if (albumPortion != null && albumPortion.length() > 0) {
					shouldShowAlbum = true;
				}
				String artistPortion = item.getArtist();
				if (artistPortion != null && artistPortion.length() > 0) {
					shouldShowArtist = true;
				}
				String yearPortion = item.getYear();
				if (yearPortion != null && yearPortion.length() > 0) {
					shouldShowYear = true;
				}
				// Parentheses are added only when at least one part exists, so a bare title never
				// gets "()".
				if (shouldShowAlbum || shouldShowArtist || shouldShowYear) {
					description += " (";
					if (shouldShowAlbum) {
						description += albumPortion;
						if (shouldShowArtist) {
							description += ", " + artistPortion;
						}
						if (shouldShowYear) {
							description += ", " + yearPortion;
						}
					} else if (shouldShowArtist) {
						description += artistPortion;
						if (shouldShowYear) {
							description += ", " + yearPortion;
						}
					} else if (shouldShowYear) {
						description += yearPortion;
					}
					description += ")";
				}
				// The URI is appended only in the titled branch, because in the untitled branch it
				// already is the whole description.
				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String uriPortion = item.getUri();
				if (uriPortion != null && uriPortion.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}
		// The description is always wrapped in the listening_to format, even when it is empty.
		return getString(R.string.listening_to, description);
	}
	
	/**
	 * Sets the specified track as the sound of the specified type.
	 * 
	 * @param	position	Absolute zero-based index of the track to set
	 * 						as the sound.
	 * @param	type		Sound type.
	 */
	private void setItemAsSound(int position, int type) {
		// Checks run in this order: mounted storage, a playlist, a valid absolute index, not a
		// live stream, and telephony for ringtones. Each failure ends in a toast, and no service
		// is started.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getSoundTypeLabel throws IllegalArgumentException for any type other
						// than ringtone, notification or alarm, so type must be one of those
						// three.
						String label = getSoundTypeLabel(type);
						String message = getString(R.string.unable_to_set_live_stream, label);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						// Devices without a phone radio are refused only for ringtones;
						// notification and alarm sounds are still allowed.
						if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
							String message = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						} else {
							// The sound is set by SetRingtoneService, and its outcome comes back
							// as RINGTONE_SET or ERROR broadcasts to SetRingtoneReceiver.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Binds the playlist adapter to the specified {@code ListView} and
	 * restores the saved list position.
	 * 
	 * @param	list	The {@code ListView} for which to bind the adapter.
	 */
	private void bindListAdapter(ListView list) {
		// A null list is ignored entirely, including the autoplay check.
		if (list != null) {
			// The adapter is created only once. Later calls swap the playlist into the existing
			// adapter, so the ListView keeps the same adapter instance.
			if (getListAdapter() == null) {
	            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59864);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the position written by saveListPosition under the same "listIndex" and
			// "listTop" keys. Both default to 0, the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int y = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, y);
			}
			// Autoplay is considered only on a fresh creation. initialLoad is cleared only once
			// both the playlist and the service are present, so a call made before the service
			// connects leaves it set for a later call.
			if (initialLoad) {
				if (playlist != null && audioService != null) {
					// justStarted is true when the service already holds this playlist. In that
					// case only the service's autoplay flag starts playback, so returning to a
					// playing list does not restart it.
					boolean justStarted = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStartRequested() || (audioService.isIdle() && !justStarted)) {
				    	int index = 0;
				    	// Autoplay always starts at absolute index 0.
				    	playTrack(index);
					}
					initialLoad = false;
				}
			}
			// The rows' cache states follow the playlist just bound.
			startCacheSyncTask();
		}
	}
	
	/**
	 * Updates the image used to indicate the current playlist mode.
	 * 
	 * @param	mode	The playlist mode.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
		if (image != null) {
			// Any mode other than SHUFFLE shows the "off" image.
			switch (mode) {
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
	 * Sets the playlist mode.
	 * 
	 * @param	mode	The playlist mode.
	 * @param	msg		Message to show onscreen, or {@code null} to show no message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		
		// The mode is applied both to this activity's playlist and to the one the service is
		// playing, which may be a different object.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist current = null;
		if (audioService != null) {
			current = audioService.getPlaylist();
		}
		if (current != null) {
			current.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				boolean shuffle = true;
				if (playlist != null) {
					// When both references are the same instance, it was already shuffled above,
					// and shuffling again would reorder it a second time.
					shuffle = !current.isSameInstance(playlist);
				}
				if (shuffle) {
					current.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Persisted in the shared "AudioActivity" preferences, which getPlaylistMode reads before
		// any playlist, so the choice survives restarts. commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Updates the image used to indicate the current repeat mode.
	 * 
	 * @param	mode	The repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
		if (image != null) {
			switch (mode) {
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
	 * Sets the repeat mode.
	 * 
	 * @param	mode	The repeat mode.
	 * @param	msg		Message to show onscreen, or {@code null} to show no message.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		// As with the playlist mode, the repeat mode goes to both the service and this playlist.
		// It is then persisted under "REPEAT_MODE" for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Show a string on the screen via Toast.
	 * 
	 * @param	msg		The message.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// One Toast is created lazily and reused, so a new message replaces the text of the
			// toast already shown instead of queueing another.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the visibility of the Play/Pause buttons
	 * in the audio controls based on the specified playback state.
	 * 
	 * @param	playing		Indicates whether the current track is playing or not.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// A playing service counts only when it is playing this activity's playlist; otherwise
		// Play is shown. When both buttons exist, exactly one of them is visible.
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Plays the track at the specified absolute position in the playlist.
	 * 
	 * @param	position		Absolute position of the track to be played.
	 */
	void playTrack(int position) {

        // position is an absolute playlist index. An adapter must already be bound, because
        // getListAdapter() is dereferenced without a check.
        if (playlist != null) {
        	playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
        	// The service receives this playlist before the play intent, so TRACK_INDEX is read
        	// against it.
        	audioService.setPlaylist(playlist);
        	audioService.notifyPlaylistChanged();
        	audioService.setContinuePlaying(false);
        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", position);
        	startService(intent);
            // Clearing the cached title view makes refreshSeekBar take the title from the
            // service's now-playing text again.
            trackTitleView = null;
            // Without a connection, the same play intent is used to bind, and bindingRequested
            // keeps onStart from binding a second time meanwhile.
            if (!serviceConnected) {
            	bindingRequested = true;
            	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
            	refreshSeekBar();
            }
        }
	}
	
	/**
	 * Sets the 'Total' display in the player controls to the specified text.
	 * <p>
	 * <b>Warning:</b> Do <em>not</em> call this from a thread
	 * that is not the UI thread, unless it is being called from
	 * the {@link Handler#post(Runnable)} or {@link View#post(Runnable)}
	 * callbacks.
	 *
	 * @param	text	The text to use in the 'Total' field.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/** Returns a label for the specified sound type. */
	private String getSoundTypeLabel(int type) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		String msg = null;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			msg = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			msg = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
		    msg = getString(R.string.ringtone);
			break;
	    default:
	        throw new IllegalArgumentException("Invalid type: " + type);
		}
		return msg;
	}
	
	/**
	 * Sets the 'Current Time' display in the player controls to the specified text.
	 * <p>
	 * <b>Warning:</b> Do <em>not</em> call this from a thread
	 * that is not the UI thread, unless it is being called from
	 * the {@link Handler#post(Runnable)} or {@link View#post(Runnable)}
	 * callbacks.
	 *
	 * @param	text		The text to use in the 'Current Time' field.
	 */
	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Sets the 'Track Title' display in the player controls to the specified text.
	 *
	 * @param	title	The title to use in the 'Track Title' field, or {@code null}.
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState and the
		// receivers see the latest title.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}
	
	/** Asks the playlist manager to expand the playlist that this activity uses. */
	final void expandPlaylist() {
		
		// The built playlist is handed over through the manager's static setter before
		// startService. The intent carries only resource IDs, the file name and the save flag.
		Intent intent = new Intent("com.prilezo.gujarati.Audio59864.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59864_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this)
			.setPath("Audio59864/playlist_456958_492409_59864")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClassName(getClass().getName());

		Playlist list = expander.build();
		if (list != null) {
			Audio59864_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59864_track_files);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59864_track_titles);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59864_track_descriptions);
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59864_track_types);
			// Same file name as in the LOAD and SAVE intents, so the expanded playlist is saved
			// where onCreate later loads it from.
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59864_playlist.json");
			intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// PlaylistManagerReceiver hides this again on PLAYLIST_EXPANDED or on an
			// ERROR_EXPANDING status.
			showProgressIndicator();
		} else {
			// If no playlist could be built, the list is still bound to the current playlist, so
			// the saved position and a pending autoplay are still handled.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/** Returns the current repeat mode. */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// The stored preference wins over the playlist and the service, and an unset value
			// means OFF. valueOf throws IllegalArgumentException if the stored name is not a
			// RepeatMode constant.
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Reached only when getSharedPreferences returned null, because getString above falls back
		// to a default name.
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}
	
	/** Returns the current playlist mode. */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			// Same rule as getRepeatMode: the preference comes first, SEQUENTIAL applies when
			// unset, and valueOf throws for an unknown stored name.
			result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/** Save the current list position as an "offset from top", for later retrieval with the activity restarted or recreated. */
	private void saveListPosition() {
		// Saves the first visible row and its pixel offset. Row 5 scrolled 12 pixels off the top
		// is stored as listIndex 5 and listTop -12, which setSelectionFromTop restores exactly.
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int y = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
	        	editor.putInt("listIndex", position);
	        	editor.putInt("listTop", y);
	        	// Playback state and current index are stored only when a playlist exists.
	        	if (playlist != null) {
	        		PlaybackState state = playlist.getState();
	        		editor.putString("playerState", state.name());
	        		int currentTrack = playlist.getCurrentIndex();
	        		editor.putInt("currentTrack", currentTrack);
	        	}
	        	editor.commit();
        	}
        }
	}
	
	/** Tests whether the audio service is currently playing this playlist. */
	final boolean isPlayingPlaylist() {
		// Uses isSamePlaylist rather than reference equality. The result is false when either the
		// service or the playlist is missing.
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/** Tests whether the device has telephony. */
	private boolean isTelephonyAvailable() {
		// Telephony is assumed when the manager is unavailable; only PHONE_TYPE_NONE counts as
		// having no phone.
		boolean result = true;
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}
	
	/** Creates an {@link Intent} for sharing the status "Listening to ..." */
	private Intent createShareIntent() {
		String nowPlaying = "";
		// The text comes first from the service's current track, ignoring the no_track
		// placeholder. Failing that it comes from this playlist's current item, and last from the
		// app name.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null
					&& nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
	        	if (nowPlaying.length() > 0) {
	        		nowPlaying += " ";
	        	}
	        	nowPlaying += item.getUri();
			}
		} else if (playlist != null) {
			int current = playlist.getCurrentIndex();
			if (current != -1) {
				AudioItem item = playlist.getCurrentItem();
				nowPlaying = describeItem(item);
			}
		}
		// Fallback used when neither source produced any text.
		if (nowPlaying.length() == 0) {
			String applicationName = ActivityUtils.getAppName(this, themeIndex);
			nowPlaying = getString(R.string.listening_to, applicationName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}
	
	/**
	 * Show the indeterminate progress indicator if {@link #refreshMenuItem}
	 * is not {@code null}, otherwise set {@link #progressPending} to {@code true}.
	 */
	private void showProgressIndicator() {
		// refreshMenuItem exists only after onCreateOptionsMenu. Until then the request is kept in
		// progressPending, which that method replays and onSaveInstanceState preserves.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Hide the indeterminate progress indicator if {@link #refreshMenuItem}
	 * is not {@code null}, and set {@link #progressPending} to {@code false}.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/** Refreshes the SeekBar and other TextViews based on the current track's total time and current position. */
	final void refreshSeekBar() {
		// Looked up on every call, because onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is disabled while the service is missing or playing some other
			// playlist.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// -1 from the service means no value yet, and the field then shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
			    		setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
		        		setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
	        		if (total != -1) {
	        			setTotalTime(TimeFormatter.format(total));
	            	} else {
	            		setTotalTime("0:00");
	            	}
	        		// Progress updates are scheduled only while playing, one second ahead.
	        		if (audioService.isPlaying()) {
	        			seekBar.postDelayed(progressRunnable, 1000L);
	        		}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener59864(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** Asks the playlist manager to save the playlist. */
	final void savePlaylist() {
		// As in expandPlaylist, the playlist is passed through the static setter, and the intent
		// names only the file.
		Intent intent = new Intent("com.prilezo.gujarati.Audio59864.PlaylistManager.action.SAVE", null, this, Audio59864_PlaylistManager.class);
		intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59864_playlist.json");
		Audio59864_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/** Formats the specified time for display. */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/** Binds the list adapter of the specified activity to the specified list. */
	static void bindListAdapterFor(Audio59864 activity, ListView list) {
		// These static helpers let the receiver classes, which are separate top-level classes,
		// reach private members of the activity.
		activity.bindListAdapter(list);
	}
	
	/** Updates the Play/Pause buttons of the specified activity. */
	static void updatePlayPauseButtonsFor(Audio59864 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}
	
	/** Sets the 'Current Time' display of the specified activity. */
	static void setCurrentTimeFor(Audio59864 activity, String text) {
		activity.setCurrentTime(text);
	}
	
	static boolean isStateLoggingEnabled() {
		return true;
	}
	
	static boolean isPositionLoggingEnabled() {
		return false;
	}
	
	static boolean isNowPlayingLoggingEnabled() {
		return true;
	}
	
	static boolean isCacheLoggingEnabled() {
		return false;
	}
	
	/** Starts a new cache sync pass over the playlist; a running one is cancelled first. */
	void startCacheSyncTask() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new AudioCacheSyncTask();
		loadTask.activity = this;
		loadTask.execute();
	}
	
	/** Tests whether the specified track has been cached by the {@link AudioCacheService}. */
	static boolean isCached(Audio59864 activity, String uri) {
		// False when the cache service is not bound or the URI is empty; otherwise the cache file
		// is checked on disk.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Hands the specified playlist to the audio service, keeping the current track
	 * and playback state of the playlist that the service is playing.
	 */
	static void transferPlaylistState(Audio59864 activity, Playlist playlist) {
		// Nothing happens without a bound service and a non-null playlist.
		if (activity.audioService != null && playlist != null) {
			Playlist current = activity.audioService.getPlaylist();
			if (current != null) {
				Playlist.resetCache();
				// Remapping is skipped when the service already plays content equal to the
				// activity's current playlist. Only the playback state is copied then.
				if (!current.isSameInstance(activity.playlist)) {
					// When the service holds a different playlist, it is left alone and the new
					// playlist is not handed over.
					if (!current.isSamePlaylist(playlist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service playlist's index is trusted only while it still points at the
					// item the service is playing. Otherwise the item is looked up in the new
					// playlist, first as an item and then by URI.
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The new playlist takes over the service's playback state.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			// If the service had no playlist at all, the new one is handed over with no remapping.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.notifyPlaylistChanged();
		}
	}
	
	static AudioItem clearTrackInfoItem(Audio59864 activity) {
		// Each of these helpers clears one field and returns the cleared value.
		activity.trackInfoItem = null;
		return null;
	}
	
	static int resetTrackInfoScrollY(Audio59864 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static TrackInfoTask clearTrackInfoTask(Audio59864 activity) {
		activity.trackInfoTask = null;
		return null;
	}
	
	/** Stops the blinking of the current time and makes it visible. */
	static void stopBlinking(Audio59864 activity) {
		// Nothing happens without a current time view. Stopping leaves the time visible, because
		// blinking may have hidden it.
		if (activity.blinkTimer != null && activity.currentTimeView != null) {
			activity.blinkTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/** Resets the seek bar and the current time display. */
	static void resetSeekBar(Audio59864 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}
	
	/** Starts the blinking of the current time. */
	static void startBlinking(Audio59864 activity) {
		if (activity.blinkTimer != null) {
			activity.blinkTimer.start();
		}
	}
	
	/** Updates the shuffle and repeat indicators. */
	static void updateIndicators(Audio59864 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	static void playFirstTrack(Audio59864 activity) {
		activity.playTrack(0);
	}
	
	static boolean clearInitialLoad(Audio59864 activity) {
		activity.initialLoad = false;
		return false;
	}
	
	static PendingTask clearPendingTask(Audio59864 activity) {
		activity.pendingTask = null;
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
		        	// Play always hands this playlist to the service first. It starts at the
		        	// playlist's current index, or at 0 without a playlist.
		        	audioService.setPlaylist(playlist);
		        	audioService.notifyPlaylistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio59864");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing another playlist, Previous and Next only move the
				// current index in this list and redraw it, without sending an intent to the
				// service.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode current = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as on, so the toggle turns it off.
				if (current == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode current = getRepeatMode();
				// Repeat cycles through OFF, ONE_TRACK and ALL_TRACKS, then back to OFF.
				switch (current) {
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
	
	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = true;
		// The item ID carries the list row and the group ID carries the action, as set in
		// onCreateContextMenu. Adding listOffset turns the row into an absolute playlist index.
		int index = item.getItemId();
		if (index != -1) {
			int position = index + listOffset;
			Playlist list = playlist;
			// Group numbers here must match those used in onCreateContextMenu.
			switch (item.getGroupId()) {
			case 1: // Set Ringtone
				if (ringtoneEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // Set Notification sound
				if (notificationEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // Set Alarm sound
				if (alarmEnabled) {
					setItemAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:	// Share
				if (shareEnabled) {
					Intent shareIntent = null;
					AudioItem audioItem = null;
					if (list != null) {
						audioItem = list.getItem(position);
						if (audioItem != null) {
							String message = describeItem(audioItem);
							message = message.length() == 0
									? getString(R.string.listening_to, ActivityUtils.getAppName(this, themeIndex))
									: message;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:	// Track Info
				if (list != null) {
					AudioItem audioItem = list.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog, and its onPrepareDialog step starts
						// fetching info for trackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11: // Download and play
				if (list != null) {
					AudioItem audioItem = list.getItem(position);
					// Live streams and items that are not cacheable are never downloaded.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						String fromUri = audioItem.getUri();
						// A bound cache service is called directly; otherwise the download is
						// requested by intent with AUTOPLAY set to true.
						if (cacheService != null) {
							cacheService.startDownload(fromUri, false, true);
						} else {
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio59864");
					}
				}
				break;
			case 12: // Cache
				if (list != null) {
					AudioItem audioItem = list.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						String fromUri = audioItem.getUri();
						if (cacheService != null) {
							cacheService.startDownload(fromUri, false, false);
						} else {
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", fromUri);
							intent.putExtra("com.prilezo.gujarati.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // Pause Caching
				// Pausing needs a bound cache service, and there is no intent fallback here.
				if (list != null && cacheService != null) {
					AudioItem audioItem = list.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio59864");
				break;
			case 15: // Play
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio59864");
				break;
			case 16: // Pause
				// Pause, Stop and Reset act on playback only when the row is the service's current
				// track in this playlist.
				boolean isCurrentItem = false;
				if (audioService != null && playlist != null) {
					isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
				}
				if (isCurrentItem) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // Stop
				isCurrentItem = false;
				if (audioService != null && playlist != null) {
					isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
				}
				if (isCurrentItem) {
					audioService.notifyPlaylistChanged();
					audioService.setContinuePlaying(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // Reset position
				// The current track is seeked to 0 and its cached position cleared. Any other row
				// only has its cached position cleared, which needs the cache service.
				boolean notifyAdapter = false;
				if (audioService != null && playlist != null) {
					boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					isCurrentItem = isPlaylist
							&& playlist.isCurrentIndex(position);
					if (isCurrentItem) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying(false);
						audioService.seekTo(0);
						notifyAdapter = true;
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getItemKey(position), 0);
						}
					} else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getItemKey(position), 0);
						notifyAdapter = true;
					}
				}
				if (notifyAdapter) {
					BaseAdapter adapter = ((BaseAdapter) getListAdapter());
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19: // Delete cached file
				if (list != null) {
					AudioItem audioItem = list.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups, and items with ID -1, go to the superclass.
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// The music controls are inflated into the stub before the control lookups below.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the IDs from its own layout.
			viewStub.setInflatedId(-1);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleTextView = (TextView) view.findViewById(R.id.track_title);
				if (titleTextView != null) {
					// An unparsable color leaves the text color from the layout.
					try {
						titleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing
					}
				}
			}
		}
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View ctl = findViewById(R.id.indicator_shuffle_box);
		if (ctl != null) {
			ctl.setOnClickListener(this);
		}
		ctl = findViewById(R.id.indicator_repeat_box);
		if (ctl != null) {
			ctl.setOnClickListener(this);
		}
		
	    Analytics.initialize(this);
	    
	    // -1 means the theme is not yet known, so it is looked up once per instance.
	    if (themeIndex == -1) {
		    themeIndex = ActivityUtils.getThemeIndex(this);
	    }
	    
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	boolean isHomeActivity = false;
    		ActivityUtils.setupActionBar(actionBar, isHomeActivity, homeAsUpChecker.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView list = getListView();
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59864_background_image);
        }
		
		// Restore the saved state, if any.
		
		boolean trackInfoRequested = false;
		// Track info state is restored so that a dialog that was open, or a fetch in progress, can
		// resume after recreation.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a fetch was running; otherwise the open-dialog flag decides.
			trackInfoRequested = trackInfoItem != null ? true : showingTrackInfo;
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
		    progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Only a fresh start may autoplay; see bindListAdapter.
		initialLoad = savedInstanceState == null;
		
		// Load the playlist.
    	
    	if (!Audio59864_PlaylistManager.isLoadingOrExpanding(this)) {
    		
    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio59864_track_types, R.array.Audio59864_track_files);
	    	if (playlistExpandable) {
				needRefreshAction = true;
				// Saved playlists up to 86,400,000 ms (24 hours) old are accepted. When a track
				// info dialog is pending, the value is 0.
				long maxAge = !showingTrackInfo && !trackInfoRequested
						? 86400000L : 0L;
				Intent intent = new Intent("com.prilezo.gujarati.Audio59864.PlaylistManager.action.LOAD", null, this, Audio59864_PlaylistManager.class);
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59864_playlist.json");
				intent.putExtra("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(intent);
	    	} else {
	    		PlaylistExpander expander = new PlaylistExpander(this)
		    		.setPath("Audio59864/playlist_456958_492409_59864")
		    		.setTrackResources(this, R.array.Audio59864_track_files, R.array.Audio59864_track_titles, R.array.Audio59864_track_descriptions, R.array.Audio59864_track_types)
		    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName());
	    		playlist = expander.build();
	    		bindListAdapter(list);
	    	}
	        
    	} else {
    		
    		// On recreation these flags come from the saved state instead.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Audio59864_track_types, R.array.Audio59864_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		// While the manager is still working, the progress indicator is shown until one of its
    		// broadcasts arrives.
    		if (Audio59864_PlaylistManager.isExpanding(this)) {
    			showProgressIndicator();
    		}
    	}
    	
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
		LifecycleHelper.init();
		
        AdsHelper.setup(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	lastRotationIndex = display.getRotation();
        }
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // menuInfo is an AdapterContextMenuInfo, because only the ListView is registered for
        // context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        // Rows outside the playlist get no items of their own.
        if (playlist != null && playlist.isValidIndex(position)) {
        	AudioItem audioItem = playlist.getItem(position);
	        if (audioItem != null) {
	        	menu.setHeaderTitle(audioItem.getTitle());
	        	// Items carry the relative row as their ID, and onContextItemSelected adds
	        	// listOffset back.
	        	menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
			// Ringtone is offered only on devices with telephony, matching the check in
			// setItemAsSound.
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
			}
			// The cache items (groups 11 to 19) are offered for a remote file only.
			if (audioItem != null && audioItem.isDownloadable()) {
				ActivityUtils.addCacheMenuItems(menu, info.position);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog IDs are 0 for errors, 3 for progress while fetching track info, and 2 for the
		// track info itself. Each is created once and filled by onPrepareDialog every time it is
		// shown.
		switch (id) {
		
		case 0: // error
			dialog = DialogFactory.createDialog(this);
			break;
			
		case 3: // getting track info
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setOnCancelListener(new CancelLoadingListener59864(this));
			break;
		
		case 2: // track info
			
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept so that onPrepareDialog and onSaveInstanceState can reach its
			// fields and its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
				.setOnCancelListener(new DismissOnCancelListener(this))
				.create();
		    break;

		default:
        	dialog = super.onCreateDialog(id);
        	break;
		}
		return dialog;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Optionally add a "Share" menu item, depending on flag
        
        if (shareMenuEnabled) {
        	MenuItem item = menu.findItem(R.id.share);
        	if (item != null) {
	        	// The share intent is taken from the playback state at the moment the menu is
	        	// created.
	        	ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
	        	if (actionProvider != null) {
	        	    actionProvider.setShareHistoryFileName("share_history.xml");
	        	    actionProvider.setShareIntent(createShareIntent());
	        	}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        ActivityUtils.addCommonMenuItems(inflater, menu);
        
        // Refresh is shown only for expandable playlists. A progress request made before the menu
        // existed is applied now.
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

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		blinkTimer.stop();
		
		AudioService tmpAudioService = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;

		// The drawables are detached so the background image can be freed along with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}
	
	/** {@inheritDoc} */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int tmpPosition = position + listOffset;
		// Indices that are negative after adding listOffset are ignored.
		if (tmpPosition >= 0) {
			playTrack(tmpPosition);
			Analytics.trackEvent("Audio", "Play", "Audio59864");
		}
		super.onListItemClick(list, view, position, id);
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        	}
        	result = true;
        	break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio59864");
			Analytics.logEvent("Audio", "Refresh", null);
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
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
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService tmpAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		// Unhandled items go on to the common menu handler and then to the superclass. This
		// includes both shuffle items, whose result stays false.
		return result || ActivityUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		
		LifecycleHelper.onPause(this);
		
		super.onPause();
		// The position is saved on every pause, so bindListAdapter can restore it after a restart.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			
			// The info dialog is filled only when showingTrackInfo is set.
			if (showingTrackInfo) {
				
				if (trackInfoView != null) {
					TextView text;
					View heading, divider;
					
					text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						// An empty title shows the track_has_no_title text.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
	
					heading = trackInfoView.findViewById(R.id.artist_heading);
					divider = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Each optional field hides its heading, divider and text together when empty,
					// so no blank sections appear.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (divider != null) divider.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (divider != null) divider.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
	
					heading = trackInfoView.findViewById(R.id.album_heading);
					divider = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (divider != null) divider.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (divider != null) divider.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
	
					heading = trackInfoView.findViewById(R.id.year_heading);
					divider = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (divider != null) divider.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (divider != null) divider.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
	
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					divider = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (divider != null) divider.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (divider != null) divider.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
	
					heading = trackInfoView.findViewById(R.id.description_heading);
					divider = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) heading.setVisibility(View.VISIBLE);
						if (divider != null) divider.setVisibility(View.VISIBLE);
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so that the scroll position restored from saved state is
								// applied after layout.
								scrollView.post(new ScrollToPositionRunnable59864(this, scrollView));
							}
						}
					} else {
						if (heading != null) heading.setVisibility(View.GONE);
						if (divider != null) divider.setVisibility(View.GONE);
						if (text != null) text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch and keeps the task in trackInfoTask. Live streams use
			// InfoFetchTask, assets use MetadataTask, and other tracks use RemoteInfoTask.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					
					// Live stream: fetch the stream metadata.
					
					trackInfoItem = item;
					StreamInfoCallback59864 callback = new StreamInfoCallback59864(this, item);
					InfoFetchTask task = new InfoFetchTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
					if (item.isAsset()) {
						
						// The track is an asset: read its metadata from the asset file.
						
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when one is set;
							// folder "audio" and URI "a.mp3" give "audio/a.mp3".
							uri = folder == null || "".equals(folder) ? uri : folder + "/" + uri;
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnable(this, item));
							}
						}
					} else {
						
						// Fetch remote metadata asynchronously.
						
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item nothing is fetched; a toast is posted and the error is logged.
				if (handler != null) {
					handler.post(new TrackInfoToastRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the "on" item.
				boolean shuffleIsOn = mode != PlaylistMode.SEQUENTIAL;
				item = submenu.findItem(shuffleIsOn ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				// OFF keeps this default item.
				int repeatItem = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					break;
				case ONE_TRACK:
					repeatItem = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItem = R.id.repeat_mode_all;
					break;
				}
				item = submenu.findItem(repeatItem);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume, after onCreate has bound the adapter, and then cleared so it is
		// applied only once.
		listState = state.getParcelable("listState");
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change such as rotation; onPause resets the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Keys written here must match those read in onCreate.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable("listState", listState);
		// Saved only while a fetch is pending; onCreate treats its presence as a fetch request.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is captured only while the info dialog is showing.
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
	
	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		
		super.onStart();
		
		LifecycleHelper.onStart(this);
		ActivityUtils.applyActionBarTheme(getSupportActionBar(), themeIndex);
	    
	    playerType = PodcastPreferences.getPlayerType(this);
	    // bindingRequested prevents a second bind while a connection is still pending.
	    if (!serviceConnected && !bindingRequested) {
	    	bindingRequested = true;
	    	Intent service = new Intent("com.prilezo.gujarati.audio.action.START", null, this, AudioService.class);
	    	service.putExtra("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
	    	bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
	    	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    
	    // Each receiver is registered only when its field is null. onStop unregisters it and
	    // clears the field, which keeps registrations paired.
	    if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.prilezo.gujarati.broadcast.STATE_CHANGED");
        	filter.addAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
        	filter.addAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
        	filter.addAction("com.prilezo.gujarati.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio59864$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
	    }
	    
	    if (setRingtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.prilezo.gujarati.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Audio59864$SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver, filter);
	    	}
	    }
	    
	    if (playlistManagerReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.prilezo.gujarati.Audio59864.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistManagerReceiver = new Audio59864$PlaylistManagerReceiver(this);
	    	if (playlistManagerReceiver != null) {
	    		registerReceiver(playlistManagerReceiver, filter);
	    	}
	    }
	    
	    if (audioCacheServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioCacheServiceReceiver = new Audio59864$AudioCacheServiceReceiver();
	    	audioCacheServiceReceiver.activity = this;
	    	registerReceiver(audioCacheServiceReceiver, filter);
	    }
	    
        // Brings the controls up to date with whatever changed while the activity was stopped.
        refreshSeekBar();
        Analytics.startSession(this, "Audio");
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Expandable playlists are saved on every stop unless a save is already running.
		if (playlistExpandable && !Audio59864_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	
		// Unbinding happens only for a live connection.
		if (serviceConnected) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceConnected = false;
			bindingRequested = false;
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
	    
	    // The cached views are dropped, and setTrackTitle and refreshSeekBar look them up again.
	    trackTitleView = null;
		seekBar = null;
		
		// This also clears progressPending.
		hideProgressIndicator();

		LifecycleHelper.onStop(this);
		Analytics.endSession(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onUserLeaveHint() {
		AudioService tmpAudioService = audioService;
	}

}
