/*
 * Shows one bundled audio playlist as a list, with play, pause, previous and next buttons, a seek
 * bar, shuffle and repeat controls, and a long-press menu for track info, ringtones, sharing and
 * caching. The playlist is either built straight from resource arrays or, when it can be cached,
 * loaded by the playlist manager service and handed back through a PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED broadcast to PlaylistManagerReceiver. Between onStart and onStop the activity
 * is bound to the audio and cache services and registers four broadcast receivers. Playback
 * commands go to the audio service as intents through startService. State changes come back as
 * broadcasts that AudioServiceReceiver turns into seek bar, button and title updates. Shuffle and
 * repeat modes are kept in a shared preferences file, so they outlive the activity and are
 * reapplied to every playlist it adopts.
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
import android.content.pm.ActivityInfo;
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

public class Audio59866 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstRun = true;

	/**
	 * Each context action has its own group id because the menu item id carries the list position
	 * instead; onContextItemSelected switches on the group and reads the position back from the
	 * item id.
	 */
	private static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int PLAY_CONTEXT_MENU_GROUP_ID = 14;
	private static final int PLAY_CACHED_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int SEEK_TO_BEGINNING_CONTEXT_MENU_GROUP_ID = 18;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 12;
	private static final int DELETE_CACHED_FILE_CONTEXT_MENU_GROUP_ID = 13;
	private static final int DELETE_DOWNLOADED_FILE_CONTEXT_MENU_GROUP_ID = 19;

	/**
	 * Managed dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * The first four keys are used in the activity's own preferences (getPreferences); the rest
	 * are keys in the saved-instance Bundle written by onSaveInstanceState and read back in
	 * onCreate and onRestoreInstanceState.
	 */
	private static final String PLAYER_STATE_PREFERENCE_KEY = "playerState";
	private static final String CURRENT_TRACK_PREFERENCE_KEY = "currentTrack";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String LIST_STATE_KEY = "listState";
	private static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once from
	 * ActivityUtils.getThemeIndex.
	 */
	int themeId = -1;

	/**
	 * At most one cache update pass is kept here: startCacheUpdateTask cancels the previous one
	 * before starting another, and onStop cancels and clears it.
	 */
	private CacheUpdateTask loadTask;
	TrackInfoTask trackInfoTask;

	/**
	 * Builds the share text for one item: the title followed by a bracketed list of whichever of
	 * artist, album and year are non-empty, in that order and comma separated. For example title
	 * "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". Items whose
	 * shouldShareUri is true also get their URI appended after a space. With no title only the URI
	 * is used, or an empty string. The result is always passed through the listening_to format
	 * string, even when the track part is empty or the item is null.
	 */
	private String describeItem(AudioItem item) {
		String trackTitle;
		if ( item != null ) {
			String itemTitle = item.getTitle();
			boolean hasTitle = itemTitle != null && itemTitle.length() > 0;
			if ( hasTitle ) {
				String itemArtist = item.getArtist();
				String itemAlbum = item.getAlbum();
				String itemYear = item.getYear();
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;
				trackTitle = itemTitle;
				// The brackets are added only when at least one of the three fields is present, so
				// a title alone stays bare.
				if ( hasArtist || hasAlbum || hasYear ) {
					trackTitle += " (";
					if ( hasArtist ) {
					    trackTitle += itemArtist;
					    if ( hasAlbum ) {
					        trackTitle += ", " + itemAlbum;
					        if ( hasYear ) {
					        	trackTitle += ", " + itemYear;
					        }
					    }
					    else if ( hasYear ) {
					    	trackTitle += ", " + itemYear;
					    }
					}
					else if ( hasAlbum ) {
						trackTitle += itemAlbum;
				        if ( hasYear ) {
				        	trackTitle += ", " + itemYear;
				        }
					}
					else if ( hasYear ) {
						trackTitle += itemYear;
					}
					trackTitle += ")";
				}
			    
			    boolean isShoutcast = item.shouldShareUri();
			    if ( isShoutcast ) {
			    	String shoutcastTitle = item.getUri();
			    	
			    	if ( trackTitle.length() > 0 ) {
			    		trackTitle += " ";
			    	}
			    	
			    	trackTitle += shoutcastTitle;
			    }
	
			}
			else {
				// Without a title, artist, album and year are ignored and the URI alone describes
				// the item.
				String shoutcastTitle = item.getUri();
				trackTitle = shoutcastTitle != null && shoutcastTitle.length() > 0 ? item.getUri() : "";
			}
		}
		else {
			trackTitle = "";
		}
		String message = getString( R.string.listening_to, trackTitle );
		return message;
	}
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show the home-as-up
	 * affordance for the "list" screen.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	/**
	 * True when the playlist can be cached and expanded; it decides whether onStop saves the
	 * playlist and whether onRestart notifies LifecycleHelper, and it is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh create (no saved state); updateListView may start track 0 once and then
	 * clears it.
	 */
	boolean restoreSelection;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the saved Bundle, applied in onResume once the list exists,
	 * then cleared.
	 */
	private Parcelable listState;
	/**
	 * Null while the refresh action is absent from the options menu; showExpandingProgress and
	 * hideExpandingProgress only touch it when set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the expanding spinner that arrived before the options menu
	 * existed; onCreateOptionsMenu honours it.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh action; true only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to every list position to get a playlist index, in onContextItemSelected,
	 * onCreateContextMenu and onListItemClick.
	 */
	private int playlistOffset;
	Playlist playlist;
	PendingTask pendingLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle; it is saved across recreation and compared with the
	 * no_track string to decide whether a stopped title should be cleared.
	 */
	String statusText;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean pendingDisplay;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * onStart binds only when neither serviceBound nor serviceBinding is set, and onStop unbinds
	 * only when serviceBound is true, then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Switches for the context menu entries and the share action; each one gates both adding the
	 * entry and acting on it.
	 */
	private boolean showRingtoneOption = true;
	private boolean showNotificationOption = true;
	private boolean showAlarmOption = true;
	private boolean showShareOption = true;
	private boolean showShareAction = true;
	boolean lockRotation = false;
	/**
	 * Main-thread handler used to post the track-info error tasks so they run after
	 * onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Dialog content inflated in onCreateDialog; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * Metadata shown in the track-info dialog, filled by the fetch tasks' handlers and carried
	 * across recreation in the Bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; onSaveInstanceState stores it only when non-null, so its
	 * presence on restore means a fetch was under way.
	 */
	AudioItem trackInfoItem;
	int trackInfoScrollY;

	/**
	 * Both connections are bound together in onStart (and the audio one again by playTrack if
	 * unbound) and unbound together in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection59866(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection59866(this);

	/**
	 * Blinks the current-time text; started when playback pauses and stopped for every other
	 * handled state and in onDestroy.
	 */
	PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkTask59866(this));

	/**
	 * Turns audio service broadcasts into screen updates. Every action is ignored unless this
	 * activity's playlist is the one the service holds, so a screen for another playlist never
	 * shows this service's progress or title.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio59866 activity;

		public AudioServiceReceiver(Audio59866 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			
			final boolean isPlaylist = activity.isPlayingPlaylist();
			
			if ( isPlaylist ) {
				if ( "com.prilezo.gujarati.broadcast.STATE_CHANGED".equals( action ) ) {
					final String sPlaybackState = intent.getStringExtra( "com.prilezo.gujarati.extra.STATE" );
					@SuppressWarnings({ "unused" })
					final int playerType = intent.getIntExtra( "com.prilezo.gujarati.extra.PLAYER_TYPE", 0 );
					// The STATE extra must be the exact name of a PlaybackState constant for
					// valueOf to succeed.
					final PlaybackState playbackState = PlaybackState.valueOf( sPlaybackState );
	
					switch ( playbackState ) {
					case Preparing:
						if ( activity.audioService != null ) {
							activity.setTrackTitle( activity.audioService.getNowPlayingText() );
						}
						activity.updatePlayPauseButtons( true );
						// Stop blinking and show the current time.
						if ( activity.blinkTimer != null && activity.currentTimeView != null ) {
							activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime( "0:00" );
						break;
					case Stopped:
						// onStop clears seekBar, so a broadcast arriving after a restart looks the
						// view up again before resetting it.
						if ( activity.seekBar == null ) {
							activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar );
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime( "0:00" );
						activity.updatePlayPauseButtons( false );
						if ( activity.blinkTimer != null && activity.currentTimeView != null ) {
							activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
	
						// Clear the track title after stopping, unless it already says there's no track.
						if ( activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
							activity.setTrackTitle( "" );
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons( false );
						// Paused starts blinkTimer, which blinks the current time. Every
						// other handled state stops it and makes the time visible again.
						if ( activity.blinkTimer != null ) {
							activity.blinkTimer.start();
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons( true );
						if ( activity.blinkTimer != null && activity.currentTimeView != null ) {
							activity.blinkTimer.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						break;
					default:
						break;
					}
					
					// After any state change the rows are redrawn and their cache states
					// refreshed, since the row of the current track shows the playback state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
					activity.startCacheUpdateTask();
				}
				else if ( "com.prilezo.gujarati.broadcast.POSITION_CHANGED".equals( action ) ) {
					if ( activity.seekBar != null ) {
						// The position is used both as seek bar progress and as the formatted
						// time, so it is in the same units as the duration updateSeekBar uses as
						// the bar's maximum.
						int seekPosition = intent.getIntExtra( "com.prilezo.gujarati.extra.SEEK_POSITION", 0 );
						activity.seekBar.setProgress( seekPosition );
						activity.setCurrentTime( TimeFormatter.format( seekPosition ) );
					}
				}
				else if ( "com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
					// An empty or missing text shows the no_track string; a stopped service clears
					// the title instead, unless it already reads no_track.
					String errorMessage = intent.getStringExtra( "com.prilezo.gujarati.extra.NOW_PLAYING_TEXT" );
					if ( errorMessage == null || errorMessage.length() == 0 ) {
						errorMessage = activity.getString( R.string.no_track );
					} else if ( activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null && !activity.statusText.equals( activity.getString( R.string.no_track ) ) ) {
						// Clear the track title when stopped, unless it already says there's no track.
						errorMessage = "";
					}
					activity.setTrackTitle( errorMessage );
				}
				else if ( "com.prilezo.gujarati.broadcast.TRACK_CHANGED".equals( action ) ) {
					// Nothing to do for a track change.
				}
				else if ( "com.prilezo.gujarati.broadcast.ERROR".equals( action ) ) {
					String errorMessage = intent.getStringExtra( "com.prilezo.gujarati.extra.ERROR_MESSAGE" );
					if ( errorMessage != null ) {
						activity.setTrackTitle( errorMessage );
					}
				}
			}
		}
	}
	
	/**
	 * Plays a track once its download finishes, but only when the DOWNLOADED broadcast has
	 * AUTOPLAY set and the downloaded URI is in this screen's playlist. Its activity field is
	 * assigned right after construction in onStart, before registration, so it is set whenever
	 * onReceive runs.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio59866 activity;
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A track downloaded to be played is played, when this screen's playlist holds it.
			if ( intent.getBooleanExtra( "com.prilezo.gujarati.extra.AUTOPLAY", false ) && activity.playlist != null ) {
				int index = activity.playlist.indexOfUri( intent.getStringExtra( "com.prilezo.gujarati.extra.FROM_URI" ) );
				if ( index >= 0 ) {
					activity.playTrack( index );
				}
			}
		}
	}
	
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio59866 activity;

		public SetRingtoneReceiver(Audio59866 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ( "com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET".equals( action ) ) {

			}
			else if ( "com.prilezo.gujarati.SetRingtoneService.ERROR".equals( action ) ) {

			}
		}
		
	}
	
	/**
	 * Counts the device as phone-capable when it has a phone type or when no telephony service is
	 * returned at all; it hides the ringtone entry and blocks setting a ringtone on devices
	 * without one.
	 */
	private boolean isPhoneCapable() {
		TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed( this );
		super.onBackPressed();
	}

	/**
	 * Routes the control bar's clicks by view id. Play, pause and stop need a bound service.
	 * Previous and next go to the service only while it holds this playlist; otherwise they just
	 * move this playlist's current index and redraw the list. The shuffle box toggles between
	 * sequential and shuffle, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
	 * OFF.
	 */
	@Override
	public void onClick(final View v) {
		if ( v != null ) {
			int id = v.getId();
			if ( id == R.id.play ) {
				if ( audioService != null  ) {
					// The service gets this playlist before the play intent so the intent's index
					// refers to this list; with no playlist, index 0 is sent.
					audioService.setPlaylist( playlist );
					audioService.notifyPlaylistChanged();
					Intent intent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;				
					intent.putExtra( "com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex );
					intent.putExtra( "com.prilezo.gujarati.extra.PLAYER_TYPE", 0 );
					startService( intent );
					Analytics.trackEvent("Audio", "Play", "Audio59866");
				}
			}
			else if ( id == R.id.pause ) {
				if ( audioService != null ) {
					Intent intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.stop ) {
				if ( audioService != null ) {
					Intent intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
					startService( intent );
				}
			}
			else if ( id == R.id.prev ) {
				// isPlayingPlaylist also confirms audioService is non-null before it is
				// dereferenced.
				if ( isPlayingPlaylist() ) {
					Intent intent = new Intent( audioService.getPrevAction(), null, this, audioService.getClass() );
					startService( intent );
				} else {
					if ( playlist != null ) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if ( id == R.id.next ) {
				if ( isPlayingPlaylist() ) {
					Intent intent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
					startService( intent );
				} else {
					if ( playlist != null ) {
						playlist.advance( AdvanceReason.MANUAL );
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
				}
			}
			else if ( id == R.id.indicator_shuffle_box ) {

				if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL ) {
					setShuffleMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
				}
				else {
					setShuffleMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
				}
			}
			else if ( id == R.id.indicator_repeat_box ) {
				RepeatMode repeatMode = getRepeatMode();
				switch ( repeatMode ) {
				case OFF:
					setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
					break;
				case ONE_TRACK:
					setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
					break;
				case ALL_TRACKS:
					setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, and the group picks the
	 * action; the playlist index is playlistOffset plus that position, so position 3 with offset 0
	 * is track 3. An id of -1 or an unknown group goes to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		final int position = item.getItemId();
		boolean handled;
		
		if ( position != -1 ) {
			int trackIndex = playlistOffset + position;
			final int groupId = item.getGroupId();
			Intent intent;
			
			switch ( groupId ) {
			case TRACK_INFO_CONTEXT_MENU_GROUP_ID:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( trackIndex );
					if ( audioItem != null ) {
						audioItem.getTrackType().isLiveStream();
						// The item is stored before showDialog so onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO can start the right fetch task for it.
						trackInfoItem = audioItem;
						showDialog( DIALOG_GETTING_TRACK_INFO );
					}
				}
				handled = true;
				break;
			case RINGTONE_CONTEXT_MENU_GROUP_ID:
				// The ringtone, notification and alarm entries all go through setAsRingtone, which
				// checks storage, the index, live streams and phone capability before asking
				// SetRingtoneService.
				if ( showRingtoneOption ) {
					setAsRingtone( trackIndex, RingtoneManager.TYPE_RINGTONE );
				}
				handled = true;
				break;
			case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID:
				if ( showNotificationOption ) {
					setAsRingtone( trackIndex, RingtoneManager.TYPE_NOTIFICATION );
				}
				handled = true;
				break;
			case ALARM_SOUND_CONTEXT_MENU_GROUP_ID:
				if ( showAlarmOption ) {
					setAsRingtone( trackIndex, RingtoneManager.TYPE_ALARM );
				}
				handled = true;
				break;
			case SHARE_CONTEXT_MENU_GROUP_ID:
				if ( showShareOption ) {
					Intent shareIntent = null;
					if ( playlist != null ) {
						AudioItem shareItem = playlist.getItem( trackIndex );
						if ( shareItem != null ) {
							// The share text is the same describeItem string used elsewhere; the
							// app-name fallback applies only when that string is empty.
							String title = describeItem( shareItem );
							if ( title.length() == 0 ) {
								title = getString( R.string.listening_to, ActivityUtils.getAppName( Audio59866.this, themeId ) );
							}
							shareIntent = new Intent( Intent.ACTION_SEND );
							shareIntent.setType( "text/plain" );
							shareIntent.putExtra( android.content.Intent.EXTRA_TEXT, title ); 
						}
						else {
							Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						} 
					}
					else {
						Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
					}
					
					if ( shareIntent != null ) {
						startActivity( shareIntent );
					}
				}
				handled = true;
				break;
			case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( trackIndex );
					// Live streams and non-downloadable items are skipped. With the cache service
					// bound it is called directly; otherwise a DOWNLOAD intent carries the URI and
					// AUTOPLAY true, which AudioCacheServiceReceiver honours when the DOWNLOADED
					// broadcast reports AUTOPLAY.
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.startDownload( audioItem.getUri(), false, true );
						}
						else {
							intent = new Intent( "com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
							intent.putExtra( "com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri() );
							intent.putExtra( "com.prilezo.gujarati.extra.AUTOPLAY", true );
							startService( intent );
						}
						Analytics.trackEvent("Audio", "Play", "Audio59866");
					}
				}
				handled = true;
				break;
			case DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( trackIndex );
					// Same as download-and-play, except that AUTOPLAY is false, so the finished
					// download is not played.
					if ( audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() ) {
						if ( audioCacheService != null ) {
							audioCacheService.startDownload( audioItem.getUri(), false, false );
						}
						else {
							intent = new Intent( "com.prilezo.gujarati.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
							intent.putExtra( "com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri() );
							intent.putExtra( "com.prilezo.gujarati.extra.AUTOPLAY", false );
							startService( intent );
						}
					}
				}
				handled = true;
				break;
				
			case DELETE_CACHED_FILE_CONTEXT_MENU_GROUP_ID:
				// This entry needs the bound cache service; without it nothing happens.
				if ( playlist != null && audioCacheService != null ) {
					AudioItem audioItem = playlist.getItem( trackIndex );
					if ( audioItem != null ) {
						audioCacheService.cancelDownload( audioItem.getUri() );
					}
				}
				handled = true;
				break;
			case DELETE_DOWNLOADED_FILE_CONTEXT_MENU_GROUP_ID:
				// Uses the bound cache service when available, otherwise sends a DELETE intent
				// with the URI.
				if ( playlist != null ) {
					AudioItem audioItem = playlist.getItem( trackIndex );
					if ( audioItem != null ) {
						if ( audioCacheService != null ) {
							audioCacheService.deleteFile( audioItem.getUri() );
						}
						else {
							intent = new Intent( "com.prilezo.gujarati.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
							intent.putExtra( "com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri() );
							startService( intent );
						}
					}
				}
				handled = true;
				break;
			case PLAY_CONTEXT_MENU_GROUP_ID:
				playTrack( trackIndex );
				Analytics.trackEvent("Audio", "Play", "Audio59866");
				handled = true;
				break;
			case PLAY_CACHED_CONTEXT_MENU_GROUP_ID:
				playTrack( trackIndex );
				Analytics.trackEvent("Audio", "Play", "Audio59866");
				handled = true;
				break;
			case PAUSE_CONTEXT_MENU_GROUP_ID:
				if ( audioService != null && playlist != null ) {
					// Pause acts only on the track the service is currently on in this same
					// playlist; the service is told not to continue to the next track.
					boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex );
					if ( playlistPlaying ) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying( false );
						intent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
						startService( intent );
					}
				}
				handled = true;
				break;
			case STOP_CONTEXT_MENU_GROUP_ID:
				if ( audioService != null && playlist != null ) {
					boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex );
					if ( playlistPlaying ) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying( false );
						intent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
						startService( intent );
					}
				}
				handled = true;
				break;
			case SEEK_TO_BEGINNING_CONTEXT_MENU_GROUP_ID:
				if ( audioService != null && playlist != null ) {
					boolean updateList = false;
					// For the service's current track the service seeks to zero as well; for any
					// other track only the stored progress is reset. Either way the list is
					// redrawn so the row drops its saved time.
					boolean playlistPlaying = playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( trackIndex );
					if ( playlistPlaying ) {
						audioService.notifyPlaylistChanged();
						audioService.setContinuePlaying( false );
						audioService.seekTo( 0 );
						// Reset the stored position so the item is redisplayed
						// without the seek time.
						if ( audioCacheService != null ) {
							audioCacheService.setItemProgress( playlist.getItemKey( trackIndex ), 0 );
						}
						updateList = true;
					}
					else if ( audioCacheService != null ) {
						audioCacheService.setItemProgress( playlist.getItemKey( trackIndex ), 0 );
						updateList = true;
					}
					if ( updateList ) {
						BaseAdapter adapter = (BaseAdapter) Audio59866.this.getListAdapter();
	
						if ( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected( item );
			}
		}
		else {
			handled = super.onContextItemSelected( item );
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Builds the screen: inflates the control bar, wires the clicks, applies theme and action
		// bar, then restores dialog and status state from the Bundle. Finally it either asks the
		// playlist manager to load the cached playlist or builds the playlist from resources and
		// binds the list at once.
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.audio_list );

		ViewStub viewStub = (ViewStub) findViewById( R.id.music_controls );
		if ( viewStub != null ) {
			viewStub.setLayoutResource( R.layout.music_controls );
			// Passing -1 (View.NO_ID) lets the inflated control bar keep the id from its own
			// layout.
			viewStub.setInflatedId( -1 );
			
			View parent = viewStub.inflate();
			if ( parent == null ) {
				viewStub.setVisibility( View.GONE );
			}
			else {
				TextView trackTitle = (TextView) parent.findViewById( R.id.track_title );
				if ( trackTitle != null ) {
					// Set the color to be the normal light gray.
					try {
						// If the color string fails to parse, the exception is swallowed and the
						// title keeps its default color.
						trackTitle.setTextColor( ColorParser.parseColor( "#bebebe" ) );
					}
					catch ( IllegalArgumentException ex ) {
					}
				}
			}
		}

		// The buttons are cached for updatePlayPauseButtons; a layout without them is tolerated.
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}

		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}

		ImageButton button = (ImageButton) findViewById( R.id.prev );
		if ( button != null ) {
			button.setOnClickListener( this );
		}

		button = (ImageButton) findViewById( R.id.next );
		if ( button != null ) {
			button.setOnClickListener( this );
		}

		View shuffleIndicator = findViewById( R.id.indicator_shuffle_box );
		if ( shuffleIndicator != null ) {
			shuffleIndicator.setOnClickListener( this );
		}

		View repeatIndicator = findViewById( R.id.indicator_repeat_box );
		if ( repeatIndicator != null ) {
			repeatIndicator.setOnClickListener( this );
		}

		Analytics.initialize( this );

		if ( themeId == -1 ) {
			themeId = ActivityUtils.getThemeIndex( this );
		}
		
		ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null ) {
			ActivityUtils.setupActionBar( actionBar, false, homeAsUpChecker.shouldUseHomeAsUp( this, "list" ) );
			ActivityUtils.applyTheme( this, actionBar, themeId );
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu( listView );

		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImage != null ) {
			ImageLoader.loadImage( backgroundImage, getResources(), R.drawable.audio59866_background_image );
		}

		// gettingTrackInfo is true when a saved trackInfoItem shows that a fetch was in progress;
		// with either flag set, the playlist load below uses an age of 0.
		boolean gettingTrackInfo = false;
		boolean tempShowingTrackInfo = false;
		if ( savedInstanceState != null ) {
			showingTrackInfo = tempShowingTrackInfo = savedInstanceState.getBoolean( SHOWING_TRACK_INFO_KEY );
			trackInfoItem = savedInstanceState.getParcelable( GETTING_TRACK_INFO_KEY );
			if ( trackInfoItem != null ) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString( TRACK_INFO_TITLE_KEY );
			trackInfoAlbum = savedInstanceState.getString( TRACK_INFO_ALBUM_KEY );
			trackInfoArtist = savedInstanceState.getString( TRACK_INFO_ARTIST_KEY );
			trackInfoYear = savedInstanceState.getString( TRACK_INFO_YEAR_KEY );
			trackInfoShoutcast = savedInstanceState.getString( TRACK_INFO_SHOUTCAST_KEY );
			trackInfoDescription = savedInstanceState.getString( TRACK_INFO_DESCRIPTION_KEY );
			trackInfoScrollY = savedInstanceState.getInt( TRACK_INFO_SCROLLY_KEY, 0 );
			statusText = savedInstanceState.getString( STATUS_TEXT_KEY );
			if ( statusText != null ) {
				// The saved status is applied after the control bar is inflated so setTrackTitle
				// can find the title view.
				setTrackTitle( statusText );
			}
			progressPending = savedInstanceState.getBoolean( START_PROGRESS_WHEN_ACTION_READY_KEY );
			needRefreshAction = savedInstanceState.getBoolean( NEED_REFRESH_ACTION_KEY );
			playlistExpandable = savedInstanceState.getBoolean( PLAYLIST_IS_EXPANDABLE_KEY );
		}

		restoreSelection = savedInstanceState == null;
		// When the manager is neither loading nor expanding, an expandable playlist is requested
		// from it asynchronously, and a plain one is built here and bound straight away.
		if ( !Audio59866_PlaylistManager.isLoadingOrExpanding( this ) ) {
			boolean isCached = Playlist.isExpandable( this, R.array.Audio59866_track_types, R.array.Audio59866_track_files );
			playlistExpandable = isCached;
			if ( isCached ) {
				needRefreshAction = true;
				// The age is 0 while track info is showing or being fetched, and 86,400,000 ms (24
				// × 60 × 60 × 1000) otherwise.
				long age = 0;
				if ( !tempShowingTrackInfo && !gettingTrackInfo ) {
					// Reload if the playlist hasn't been modified for a day.
					age = 1000 * 60 * 60 * 24;
				}
				Intent intent = new Intent( "com.prilezo.gujarati.Audio59866.PlaylistManager.action.LOAD", null, this, Audio59866_PlaylistManager.class );
				intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59866_playlist.json" );
				intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", age );
				startService( intent );
			}
			else {
				// The non-cached playlist gets the current shuffle and repeat modes from
				// preferences when it is built, so it starts in the user's last mode.
				playlist = new PlaylistExpander( this )
					.setPath( "Audio59866/playlist_456958_492409_59866" )
					.setTrackResources( this, R.array.Audio59866_track_files, R.array.Audio59866_track_titles, R.array.Audio59866_track_descriptions, R.array.Audio59866_track_types ) 
					.setLoadMode( PlaylistLoadMode.AUTOMATIC )
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( getRepeatMode() )
					.setOwnerClassName( getClass().getName() )
					.build();
				updateListView( listView );
			}
		}
		else {
			// While the manager is busy only a fresh create recomputes the flags, since a restored
			// Bundle already holds them; an expansion in progress shows the spinner, or marks it
			// pending until the menu exists.
			if ( savedInstanceState == null ) {
				boolean isCached = Playlist.isExpandable( this, R.array.Audio59866_track_types, R.array.Audio59866_track_files );
				playlistExpandable = isCached;
				needRefreshAction = isCached;
			}
			if ( Audio59866_PlaylistManager.isExpanding( this ) ) {
				showExpandingProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

		LifecycleHelper.init();
		AdsHelper.setup(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null ) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu( menu, v, menuInfo );

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu is built only for a valid index; the position, not the playlist index, is
		// stored as each item id, and onContextItemSelected adds the offset back.
		int trackIndex = playlistOffset + info.position;
		if ( playlist != null ) {
			if ( playlist.isValidIndex( trackIndex ) ) {
				AudioItem audioItem = playlist.getItem( trackIndex );

				if ( audioItem != null ) {
					menu.setHeaderTitle( audioItem.getTitle() );
					menu.add( TRACK_INFO_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info );
				}
				else {
					// A missing item still gets the option entries, under a generic header and
					// without the track-info entry.
					menu.setHeaderTitle( R.string.audio_context_menu_title );
				}
				if ( showRingtoneOption && isPhoneCapable() ) {
					menu.add( RINGTONE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone );
				}
				if ( showNotificationOption ) {
					menu.add( NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound );
				}
				if ( showAlarmOption ) {
					menu.add( ALARM_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound );
				}
				if ( showShareOption ) {
					menu.add( SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share );
				}
				// The cache items (groups 11 to 19) are offered for a remote file only.
				if ( audioItem != null && audioItem.isDownloadable() ) {
					ActivityUtils.addCacheMenuItems( menu, info.position );
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Dialogs are created once per id by the managed-dialog mechanism; onPrepareDialog fills
		// them each time they are shown.
		Dialog dialog = null;
		
		switch ( id ) {
		case DIALOG_ERROR:
			dialog = DialogFactory.createDialog( this );
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater layoutInflater = LayoutInflater.from( this );
			// The inflated view is kept in trackInfoView because onPrepareDialog and
			// onSaveInstanceState read it later.
			trackInfoView = layoutInflater.inflate( R.layout.audio_track_info, null );
			dialog = new AlertDialog.Builder( this )
				.setTitle( R.string.track_info_dialog_title )
				.setView( trackInfoView )
				.setPositiveButton( android.R.string.ok, new DialogClickListener59866(this))
				.setOnCancelListener( new DialogCancelListener59866(this) )
				.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			 ProgressDialog progressDialog = new ProgressDialog( this );
			 progressDialog.setMessage( getString( R.string.getting_track_info ) );
			 progressDialog.setIndeterminate( true );
			 progressDialog.setOnCancelListener( new TrackInfoCancelListener59866(this) );
			 dialog = progressDialog;
			 break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		// The share provider gets its intent when the menu is created, so it reflects the track
		// playing at that moment.
		MenuInflater inflater= getSupportMenuInflater();
    	inflater.inflate( R.menu.audio_list_options_menu, menu );
		if ( showShareAction ) {
			MenuItem shareMenuItem = menu.findItem( R.id.share );
			if ( shareMenuItem != null ) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if ( shareProvider != null ) {
			        shareProvider.setShareHistoryFileName( "share_history.xml" );
			        shareProvider.setShareIntent( createShareIntent() );
				}
			}
		}
		else {
			menu.removeItem( R.id.share );
		}

		ActivityUtils.addCommonMenuItems( inflater, menu );
		
		// The refresh action is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now that the item is available.
		if ( needRefreshAction ) {
			refreshMenuItem = menu.findItem( R.id.refresh );
			if ( progressPending ) {
				showExpandingProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

    	return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy( this );
		super.onDestroy();
		blinkTimer.stop();
		
		AudioService audioService = this.audioService;
		
		if ( trackInfoTask != null ) {
			trackInfoTask.cancel( true );
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		this.audioService = null;
		
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Rows map to playlist indices by adding playlistOffset; a negative result is ignored.
		int trackIndex = playlistOffset + position;
		if ( trackIndex >= 0 ) {
			
			playTrack( trackIndex );
			Analytics.trackEvent("Audio", "Play", "Audio59866");		
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch ( item.getItemId() ) {
		case R.id.stop:
			if ( audioService != null ) {
				Intent intent = new Intent( audioService.getStopAction(), null, Audio59866.this, audioService.getClass() );
				startService( intent );
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the refresh so updateListView can restore it
			// when the expanded playlist arrives.
			saveListState();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio59866");
			Analytics.logEvent("Audio", "Refresh", null);
			handled = true;
			break;
		case R.id.share:
			startActivity( createShareIntent() );
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode( PlaylistMode.SHUFFLE, null );
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode( PlaylistMode.SEQUENTIAL, null );
			break;
		case R.id.repeat_mode_off:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if ( playlist != null ) {
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if ( playlist != null ) {
				AudioService localAudioService = audioService;
			}
			Toast.makeText( Audio59866.this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
			break;
		}
		
		// Ids not handled here are offered to ActivityUtils.handleMenuItem first and to the
		// default handling only if it declines them.
		if ( !handled ) {
			if ( !ActivityUtils.handleMenuItem( this, item ) ) {
				handled = super.onOptionsItemSelected( item );
			}
			else {
				handled = true;
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause( this );
		super.onPause();

		// Saving here keeps the scroll position and playlist state in preferences for
		// updateListView and the next start.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog( id, dialog );
		
		// Fills the track-info dialog from the stored fields each time it is shown; every optional
		// section's heading, divider and text are shown only when its value is non-empty and
		// hidden otherwise.
		if ( id == DIALOG_TRACK_INFO ) {
			if ( showingTrackInfo ) {
				if ( trackInfoView != null ) {
					TextView titleView = (TextView) trackInfoView.findViewById( R.id.title_text );
					if ( titleView != null ) {
						if ( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
							titleView.setText( trackInfoTitle );
						}
						else {
							titleView.setText( getString( R.string.track_has_no_title ) );
						}
					}
	
					View artistHeading = trackInfoView.findViewById( R.id.artist_heading );
					View artistLine = trackInfoView.findViewById( R.id.artist_line );
					TextView artistView = (TextView) trackInfoView.findViewById( R.id.artist_text );
					if ( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
						if ( artistHeading != null ) {
							artistHeading.setVisibility( View.VISIBLE );
						}
						if ( artistLine != null ) {
							artistLine.setVisibility( View.VISIBLE );
						}
						if ( artistView != null ) {
							artistView.setText( trackInfoArtist );
							artistView.setVisibility( View.VISIBLE );
						}
					}
					else {
						if ( artistHeading != null ) {
							artistHeading.setVisibility( View.GONE );
						}
						if ( artistLine != null ) {
							artistLine.setVisibility( View.GONE );
						}
						if ( artistView != null ) {
							artistView.setVisibility( View.GONE );
						}
					}
	
					View albumHeading = trackInfoView.findViewById( R.id.album_heading );
					View albumLine = trackInfoView.findViewById( R.id.album_line );
					TextView albumView = (TextView) trackInfoView.findViewById( R.id.album_text );
					if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
						if ( albumHeading != null ) {
							albumHeading.setVisibility( View.VISIBLE );
						}
						if ( albumLine != null ) {
							albumLine.setVisibility( View.VISIBLE );
						}
						if ( albumView != null ) {
							albumView.setText( trackInfoAlbum );
							albumView.setVisibility( View.VISIBLE );
						}
					}
					else {
						if ( albumHeading != null ) {
							albumHeading.setVisibility( View.GONE );
						}
						if ( albumLine != null ) {
							albumLine.setVisibility( View.GONE );
						}
						if ( albumView != null ) {
							albumView.setVisibility( View.GONE );
						}
					}
	
					View yearHeading = trackInfoView.findViewById( R.id.year_heading );
					View yearLine = trackInfoView.findViewById( R.id.year_line );
					TextView yearView = (TextView) trackInfoView.findViewById( R.id.year_text );
					if ( trackInfoYear != null && trackInfoYear.length() > 0 ) {
						if ( yearHeading != null ) {
							yearHeading.setVisibility( View.VISIBLE );
						}
						if ( yearLine != null ) {
							yearLine.setVisibility( View.VISIBLE );
						}
						if ( yearView != null ) {
							yearView.setText( trackInfoYear );
							yearView.setVisibility( View.VISIBLE );
						}
					}
					else {
						if ( yearHeading != null ) {
							yearHeading.setVisibility( View.GONE );
						}
						if ( yearLine != null ) {
							yearLine.setVisibility( View.GONE );
						}
						if ( yearView != null ) {
							yearView.setVisibility( View.GONE );
						}
					}
	
					View shoutcastHeading = trackInfoView.findViewById( R.id.shoutcast_heading );
					View shoutcastLine = trackInfoView.findViewById( R.id.shoutcast_line );
					TextView shoutcastView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
					if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
						if ( shoutcastHeading != null ) {
							shoutcastHeading.setVisibility( View.VISIBLE );
						}
						if ( shoutcastLine != null ) {
							shoutcastLine.setVisibility( View.VISIBLE );
						}
						if ( shoutcastView != null ) {
							shoutcastView.setText( trackInfoShoutcast );
							shoutcastView.setVisibility( View.VISIBLE );
						}
					}
					else {
						if ( shoutcastHeading != null ) {
							shoutcastHeading.setVisibility( View.GONE );
						}
						if ( shoutcastLine != null ) {
							shoutcastLine.setVisibility( View.GONE );
						}
						if ( shoutcastView != null ) {
							shoutcastView.setVisibility( View.GONE );
						}
					}
	
					View descriptionHeading = trackInfoView.findViewById( R.id.description_heading );
					View descriptionLine = trackInfoView.findViewById( R.id.description_line );
					TextView descriptionView = (TextView) trackInfoView.findViewById( R.id.description_text );
					if ( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
						if ( descriptionHeading != null ) {
							descriptionHeading.setVisibility( View.VISIBLE );
						}
						if ( descriptionLine != null ) {
							descriptionLine.setVisibility( View.VISIBLE );
						}
						if ( descriptionView != null ) {
							descriptionView.setText( trackInfoDescription );
							descriptionView.setVisibility( View.VISIBLE );
							// Scroll to the saved position once the view is laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
							if ( scrollView != null ) {
								// The scroll position is applied in a posted task so it runs after
								// the dialog content has been laid out.
								scrollView.post( new ScrollToPositionTask59866(this, scrollView) );
							}
						}
					}
					else {
						if ( descriptionHeading != null ) {
							descriptionHeading.setVisibility( View.GONE );
						}
						if ( descriptionLine != null ) {
							descriptionLine.setVisibility( View.GONE );
						}
						if ( descriptionView != null ) {
							descriptionView.setVisibility( View.GONE );
						}
					}
				}
			}
		}
		else if ( id == DIALOG_GETTING_TRACK_INFO ) {
			// Picks the fetcher by item kind: live streams use InfoFetchTask with a
			// ShoutcastInfoHandler, bundled assets use MetadataTask on an opened asset descriptor,
			// and anything else uses RemoteInfoTask on the URI.
			AudioItem item = trackInfoItem;
			if ( item != null ) {
				if ( item.getTrackType().isLiveStream() ) {
					trackInfoItem = item;
					trackInfoTask = new InfoFetchTask( new ShoutcastInfoHandler( this, item ) );
					( (InfoFetchTask) trackInfoTask ).execute( new String[] { item.getUri() } );
				}
				else {
					trackInfoItem = item;
					boolean isAsset = item.isAsset();
					MediaMetadataHandler metadataHandler = new MediaMetadataHandler( this, item );
				
					if ( isAsset ) {
						trackInfoTask = new MetadataTask( metadataHandler );
						try {
							String filePath = item.getUri();
							// The asset path is the playlist folder joined to the item URI with
							// "/"; for folder "F" and URI "a.mp3" the file opened is "F/a.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio59866/playlist_456958_492409_59866";
							if ( folder != null && !"".equals(folder) ) {
								filePath = folder + "/" + filePath;
							}
							AssetFileDescriptor afd = getAssets().openFd(filePath);
							( (MetadataTask) trackInfoTask ).execute( afd );
						}
						catch ( IOException ex ) {
							ex.printStackTrace();
							// A failed open clears the task and item so no fetch is considered
							// pending, and the error is shown from a posted task.
							trackInfoTask = null;
							trackInfoItem = null;
							if ( handler != null ) {
								handler.post( new TrackInfoErrorTask59866(this, item) );
							}
						}
					}
					else {
						trackInfoTask = new RemoteInfoTask( metadataHandler );
						( (RemoteInfoTask) trackInfoTask ).execute( new String[] { item.getUri() } );
					}
				}
			}
			else {
				// Without an item there is nothing to fetch; the failure is reported from a posted
				// task and logged.
				if ( handler != null ) {
					handler.post( new UnableToGetInfoTask59866(this) );
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");

			}
		}
		else if ( id == DIALOG_ERROR ) {
			DialogFactory.prepareDialog( dialog );
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( final Menu menu ) {
		// Set the initial checked item for each submenu item.
		MenuItem item = menu.findItem( R.id.shuffle_mode );
		if ( item != null ) {
			SubMenu subMenu = item.getSubMenu();
			if ( subMenu != null ) {
				// The submenus are radio-style, so only the item matching the stored mode is
				// checked; an unknown repeat mode checks "off".
				boolean isSequentialPlaylist = getPlaylistMode() == PlaylistMode.SEQUENTIAL;
				MenuItem subItem = subMenu.findItem( isSequentialPlaylist ? R.id.shuffle_mode_off : R.id.shuffle_mode_on );
				if ( subItem != null ) {
					subItem.setChecked( true );
				}
			}
		}
		item = menu.findItem( R.id.repeat_mode );
		if ( item != null ) {
			SubMenu subMenu = item.getSubMenu();
			if ( subMenu != null ) {
				int subItemId;
				switch ( getRepeatMode() ) {
				default:
				case OFF:
					subItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				}
				MenuItem subItem = subMenu.findItem( subItemId );
				if ( subItem != null ) {
					subItem.setChecked( true );
				}
			}
		}

		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The lifecycle helper is told about restarts only for expandable playlists.
		if ( playlistExpandable ) {
			LifecycleHelper.onRestart();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Stored rather than applied here, because onResume applies it to the list.
		listState = savedInstanceState.getParcelable( LIST_STATE_KEY );
	}

	@Override
	protected void onResume() {
		super.onResume();

		if ( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			// Cleared so the saved scroll is applied only once and later resumes keep the user's
			// position.
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState( outState );

		// The list state is both kept in the field and written to the Bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable( LIST_STATE_KEY, listState );

		if ( trackInfoItem != null ) {
			outState.putParcelable( GETTING_TRACK_INFO_KEY, trackInfoItem );
		}
		outState.putBoolean( SHOWING_TRACK_INFO_KEY, showingTrackInfo );
		if ( showingTrackInfo ) {
			if ( trackInfoView != null ) {
				// The scroll offset is read from the live dialog only while it is showing;
				// otherwise the last known value is saved.
				View scrollView = trackInfoView.findViewById( R.id.scrollview );
				if ( scrollView != null ) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt( TRACK_INFO_SCROLLY_KEY, trackInfoScrollY );
				}
			}
		}
		outState.putString( TRACK_INFO_TITLE_KEY, trackInfoTitle );
		outState.putString( TRACK_INFO_ALBUM_KEY, trackInfoAlbum );
		outState.putString( TRACK_INFO_ARTIST_KEY, trackInfoArtist );
		outState.putString( TRACK_INFO_YEAR_KEY, trackInfoYear );
		outState.putString( TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast );
		outState.putString( TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription );
		outState.putBoolean( START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending );
		outState.putBoolean( NEED_REFRESH_ACTION_KEY, needRefreshAction );
		outState.putBoolean( PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable );
		outState.putString( STATUS_TEXT_KEY, statusText );
	}

	@Override
	protected void onStart() {
		// Binds both services, registers the four receivers and refreshes the seek bar. Each
		// receiver is created only when its field is null, and onStop nulls them, so a start never
		// registers one twice.
		super.onStart();
		LifecycleHelper.onStart( this );
		
		// Apply the theme again.
		ActivityUtils.applyActionBarTheme( getSupportActionBar(), themeId );
		
		// The player type preference is reread on every start.
		playerType = PodcastPreferences.getPlayerType( this );
		
		// Bind to the service if needed.
		boolean serviceAlreadyBound = serviceBound || serviceBinding;
		if ( !serviceAlreadyBound ) {
			serviceBinding = true;
			
			Intent intent = new Intent( "com.prilezo.gujarati.audio.action.START", null, this, AudioService.class );
			intent.putExtra( "com.prilezo.gujarati.extra.PLAYER_TYPE", 0 );
			bindService( intent, audioConnection, Context.BIND_AUTO_CREATE );
			bindService( new Intent( this, AudioCacheService.class ), cacheConnection, Context.BIND_AUTO_CREATE );
		}
		
		// Listen to changes from the AudioService.
		if ( audioServiceReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.prilezo.gujarati.broadcast.STATE_CHANGED" );
			intentFilter.addAction( "com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			intentFilter.addAction( "com.prilezo.gujarati.broadcast.POSITION_CHANGED" );
			intentFilter.addAction( "com.prilezo.gujarati.broadcast.TRACK_CHANGED" );
			intentFilter.addAction( "com.prilezo.gujarati.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, intentFilter );
			}
		}
		
		if ( ringtoneReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET" );
			intentFilter.addAction( "com.prilezo.gujarati.SetRingtoneService.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			ringtoneReceiver = new SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null ) {
				registerReceiver( ringtoneReceiver, intentFilter );
			}
		}
		
		if ( playlistManagerReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			intentFilter.addAction( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			intentFilter.addAction( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			intentFilter.addAction( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			intentFilter.addAction( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.ERROR" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			playlistManagerReceiver = new PlaylistManagerReceiver( this );
			if ( playlistManagerReceiver != null ) {
				registerReceiver( playlistManagerReceiver, intentFilter );
			}
		}

		if ( audioCacheServiceReceiver == null ) {
			IntentFilter intentFilter = new IntentFilter( "com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED" );
			intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
			audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver( audioCacheServiceReceiver, intentFilter );
		}

		// Brings the seek bar, times and buttons up to date with the service as it is now.
		updateSeekBar();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		// Undoes onStart in order: saves the playlist while its receivers are still registered,
		// cancels the cache task, unbinds both services and unregisters all four receivers.
		super.onStop();

		// Save the playlist before unregistering the receiver.
		if ( playlistExpandable && !Audio59866_PlaylistManager.isSavingOrExpanding( this ) ) {
			savePlaylist();
		}

		if ( loadTask != null ) {
			loadTask.cancel( true );
			loadTask = null;
		}
		
		if ( serviceBound ) {
			unbindService( audioConnection );
			unbindService( cacheConnection );
			serviceBound = false;
			serviceBinding = false;
		}
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if ( ringtoneReceiver != null ) {
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}

		if ( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		if ( audioCacheServiceReceiver != null ) {
			unregisterReceiver( audioCacheServiceReceiver );
			audioCacheServiceReceiver = null;
		}

		// Clearing these forces the next updateSeekBar or setTrackTitle to look the views up
		// again, and a null trackTitleView makes updateSeekBar refresh the title from the service.
		trackTitleView = null;

		seekBar = null;
		hideExpandingProgress();
		
		LifecycleHelper.onStop( this );
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar whenever the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateTask59866( this );
	
	/**
	 * Marks the track as current, hands this playlist to the service and sends a play intent with
	 * the index. If the service is not yet bound, it binds with the same intent; otherwise it
	 * refreshes the seek bar right away.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.notifyPlaylistChanged();
			audioService.setContinuePlaying(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio59866.this,
					audioService.getClass());
			intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Nulling the title view makes the following updateSeekBar take the title from the
			// service's now-playing text.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types used here to display names for toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName( int ringtoneType ) {
		final String name;
		switch ( ringtoneType ) {
		case RingtoneManager.TYPE_ALARM:
			name = getString( R.string.alarm_sound );
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString( R.string.notification_sound );
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString( R.string.ringtone );
			break;
		default:
			throw new IllegalArgumentException( "Invalid type: " + ringtoneType );
		}
		return name;
	}

	/**
	 * Checks run in this order: external storage must be mounted, a playlist must exist, the index
	 * must be valid, the item must not be a live stream, and a ringtone (but not a notification or
	 * alarm sound) needs a phone-capable device. Only then does SetRingtoneService get the item,
	 * the playlist folder and the type; each failure shows a toast instead.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
			if ( playlist != null ) {
				AudioItem audioItem = playlist.isValidIndex( trackIndex ) ? playlist.getItem( trackIndex ) : null;
				if ( audioItem != null ) {
					// A live stream can't be set as a ringtone.
					if ( audioItem.getTrackType().isLiveStream() ) {
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream, ringtoneTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();
					}
					else if ( !isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();					
					}
					else {
						Intent intent = new Intent( this, SetRingtoneService.class );
						intent.putExtra( "com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", audioItem );
						intent.putExtra( "com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						intent.putExtra( "com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType );
						startService( intent );
					}
				}
				else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();					
				}
			}
			else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();					
			}
		}
		else {
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, ringtoneTypeName( ringtoneType ) ), Toast.LENGTH_LONG ).show();					
		}
	}
	
	/**
	 * Creates the adapter on first use and afterwards swaps the playlist into the existing one,
	 * then restores the scroll position saved by saveListState. On a fresh create with the service
	 * bound, it starts track 0 when the service is idle or paused on another playlist, and it does
	 * this only once.
	 */
	void updateListView( final ListView listView ) {
		if ( listView != null ) {
			if ( getListAdapter() == null ) {
				PlaylistAdapter adapter = new PlaylistAdapter( Audio59866.this, playlist, R.layout.audio_list_row_audio59866 );
				setListAdapter( adapter );
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}
	
			SharedPreferences sharedPreferences = getPreferences( Context.MODE_PRIVATE );
			if ( sharedPreferences != null ) {
				int listIndex = sharedPreferences.getInt( LIST_INDEX_KEY, 0 );
				int listTop = sharedPreferences.getInt( LIST_TOP_KEY, 0 );
	
				getListView().setSelectionFromTop( listIndex, listTop );
			}
			
			if ( restoreSelection && playlist != null && audioService != null ) {
				boolean isSamePlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );
				if ( audioService.isIdle() || ( audioService.isPaused() && !isSamePlaylist ) ) {
					playTrack( 0 );
				}
				restoreSelection = false;
			}
			// The rows' cache states follow the playlist just bound.
			startCacheUpdateTask();
		}
	}

	/**
	 * Starts a new cache update pass over the playlist; a running one is cancelled first.
	 */
	void startCacheUpdateTask() {
		if ( loadTask != null ) {
			loadTask.cancel( true );
		}
		loadTask = new CacheUpdateTask();
		// The activity is attached before execute so the background pass can reach the playlist
		// and cache service.
		loadTask.audio = this;
		loadTask.execute();
	}

	/**
	 * Builds a playlist from the path alone, registers it as the manager's current playlist and
	 * sends an EXPAND request with the resource array ids, asking for a save afterwards. The
	 * result comes back as PLAYLIST_EXPANDED or ERROR. If the build returns null, a toast is shown
	 * and the list is rebound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent( "com.prilezo.gujarati.Audio59866.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59866_PlaylistManager.class );
		Playlist playlist = new PlaylistExpander( this )
			.setPath( "Audio59866/playlist_456958_492409_59866" )
			.setLoadMode( PlaylistLoadMode.AUTOMATIC )
			.setPlaylistMode( getPlaylistMode() )
			.setRepeatMode( getRepeatMode() )
			.setOwnerClassName( getClass().getName() )
			.build();
		if ( playlist != null ) {
			Audio59866_PlaylistManager.setCurrentPlaylist( playlist );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59866_track_files );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59866_track_titles );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59866_track_descriptions );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59866_track_types );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59866_playlist.json" );
			intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( intent );
			showExpandingProgress();
		}	
		else {
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			updateListView( getListView() );
		}
	}

	/**
	 * The stored preference decides, with OFF as its default. The playlist, service and OFF
	 * fallbacks are reached only when no preferences object is returned. The stored text must be a
	 * RepeatMode constant name for valueOf to succeed.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences sharedPreferences = getSharedPreferences( "com.prilezo.gujarati.AudioActivity", MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			String sRepeatMode = sharedPreferences.getString( "REPEAT_MODE", RepeatMode.OFF.name() );
			repeatMode = RepeatMode.valueOf( sRepeatMode );
		}
		if ( repeatMode == null ) {
			if ( playlist != null ) {
				repeatMode = playlist.getRepeatMode();
			}
			else if ( audioService != null ) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the shuffle mode, defaulting to SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		SharedPreferences sharedPreferences = getSharedPreferences( "com.prilezo.gujarati.AudioActivity", MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			String sPlaylistMode = sharedPreferences.getString( "PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name() );
			playlistMode = PlaylistMode.valueOf( sPlaylistMode );
		}
		if ( playlistMode == null ) {
			if ( playlist != null ) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if ( audioService != null ) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}
	
	/**
	 * Saves the first visible row and its pixel offset, so scrolling with row 5 on top at -20 px
	 * restores with setSelectionFromTop(5, -20). It also saves the playlist's state and current
	 * index when a playlist exists; commit writes synchronously.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();

		View firstItemView = getListView().getChildAt(0);
		int listTop = firstItemView == null ? 0 : firstItemView.getTop();

		SharedPreferences sharedPreferences = getPreferences( Context.MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if ( editor != null ) {
				editor.putInt( LIST_INDEX_KEY, listIndex );
				editor.putInt( LIST_TOP_KEY, listTop );
				
				if ( playlist != null ) {
					editor.putString( PLAYER_STATE_PREFERENCE_KEY, playlist.getState().name() );
					editor.putInt( CURRENT_TRACK_PREFERENCE_KEY, playlist.getCurrentIndex() );
				}
				
				editor.commit();
			}
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the text survives recreation
	 * and is reapplied in onCreate.
	 */
	final void setTrackTitle( String newTitle ) {
		statusText = newTitle;
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( newTitle );
		}			
	}

	/**
	 * The check the receivers and controls use to decide whether service state belongs to this
	 * screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist( audioService.getPlaylist() );
	}

	/**
	 * A URI counts as cached only when the cache service is bound and the file at its cache path
	 * exists.
	 */
	boolean isCached( String uri ) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File( audioCacheService.getPath( uri ) ).exists();
	}
	
	/**
	 * Prefers the service's now-playing text, unless it is the no_track string, and appends the
	 * URI for items that share it. Without a current service track it describes this playlist's
	 * current item. When the text is still empty it falls back to the app name.
	 */
	private Intent createShareIntent() {
		Intent intent;
		String title = "";
		if ( audioService != null && audioService.hasCurrentTrack() ) {
			String trackTitle = audioService.getNowPlayingText();
			if ( trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals( getString( R.string.no_track ) ) ) {
				title = getString( R.string.listening_to, trackTitle );
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ( audioItem != null ) {
				boolean isShoutcast = audioItem.shouldShareUri();
				if ( isShoutcast ) {
			    	String shoutcastTitle = audioItem.getUri();
			    	
			    	if ( title.length() > 0 ) {
			    		title += " ";
			    	}
			    	
			    	title += shoutcastTitle;
				}
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			title = describeItem( playlist.getCurrentItem() );
		}
		
		if ( title.length() == 0 ) {
			title = getString( R.string.listening_to, ActivityUtils.getAppName( Audio59866.this, themeId ) );
		}

		intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( android.content.Intent.EXTRA_TEXT, title ); 

		return intent;
	}
	
	/**
	 * Sets the mode on this playlist, shuffling it when shuffle is chosen. The service's playlist
	 * gets the same mode but is reshuffled only when its order differs from this one, so a shared
	 * playlist is not shuffled twice. The mode is then persisted, and a toast appears only for a
	 * non-empty message; the menu passes null.
	 */
	private void setShuffleMode( PlaylistMode shuffleMode, String message ) {
		if ( playlist != null ) {
			playlist.setPlaylistMode( shuffleMode );
			if ( shuffleMode == PlaylistMode.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if ( audioPlaylist != null ) {
			audioPlaylist.setPlaylistMode( shuffleMode );
			if ( shuffleMode == PlaylistMode.SHUFFLE ) {
				boolean isNewPlaylist = playlist != null ? !audioPlaylist.isSameOrder( playlist ) : true;
				// Randomize if the playlist being used by the service is different.
				if ( isNewPlaylist ) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator( shuffleMode );

		SharedPreferences sharedPreferences = getSharedPreferences( "com.prilezo.gujarati.AudioActivity", MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if ( editor != null ) {
				editor.putString( "PLAYLIST_MODE", shuffleMode.name() );
				editor.commit();
			}
		}
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}
	
	/**
	 * Applies the mode to the service and this playlist, updates the indicator and persists the
	 * choice that getRepeatMode reads back.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String message ) {
		if ( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( repeatMode );
		}
		
		updateRepeatIndicator( repeatMode );

		SharedPreferences sharedPreferences = getSharedPreferences( "com.prilezo.gujarati.AudioActivity", MODE_PRIVATE );
		if ( sharedPreferences != null ) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if ( editor != null ) {
				editor.putString( "REPEAT_MODE", repeatMode.name() );
				editor.commit();
			}
		}
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}
	
	void updateShuffleIndicator(PlaylistMode shuffleMode) {
		// Update the indicator.
		ImageView imageView = (ImageView) findViewById( R.id.indicator_shuffle );
		if ( imageView != null ) {
			switch ( shuffleMode ) {
			case SEQUENTIAL:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
				break;
			case SHUFFLE:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_on ) );
				break;
			default:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_shuffle_off ) );
			}
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		// Update the indicator.
		ImageView imageView = (ImageView) findViewById( R.id.indicator_repeat );
		if ( imageView != null ) {
			switch ( repeatMode ) {
			case OFF:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_all ) );
				break;
			case ONE_TRACK:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_one ) );
				break;
			default:
				imageView.setImageDrawable( getResources().getDrawable( R.drawable.ic_indicator_repeat_off ) );
				break;
			}
		}
	}
	
	/**
	 * One Toast is reused, so quick repeated taps replace the text instead of queueing several
	 * toasts.
	 */
	private void showToast( String text ) {
		if (text != null && text.length() > 0) {
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( text );
				toast.show();
			}
		}
	}
	
	/**
	 * The playing look is shown only when the service holds this playlist; play and pause are
	 * always opposite, one visible and one gone.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		if ( playButton == null ) {
			playButton = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			if ( isPlaying ) {
				playButton.setVisibility( View.GONE );
			}
			else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( isPlaying ) {
				pauseButton.setVisibility( View.VISIBLE );
			}
			else {
				pauseButton.setVisibility( View.GONE );
			}
		}
	}
	
	/**
	 * Looks the seek bar up again on each call, since onStop clears it, and enables it only while
	 * the service holds this playlist. With a current track it sets the maximum to the duration
	 * and shows position and total time, with -1 from the service shown as "0:00". While playing
	 * it schedules progressRunnable one second later.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar != null ) {
			if ( audioService != null && isPlayingPlaylist() ) {
				seekBar.setEnabled( true );
				boolean hasActiveTrack = audioService.hasCurrentTrack();
				if ( hasActiveTrack ) {
					seekBar.setMax( audioService.getDuration() );
					if ( trackTitleView == null ) {	// Only update when resuming.
						setTrackTitle( audioService.getNowPlayingText() );
					}
					
					int seekPosition = audioService.getPosition();
					if ( seekPosition != -1 ) {
						seekBar.setProgress( seekPosition );
						setCurrentTime( TimeFormatter.format( seekPosition ) );
					}
					else {
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
					}
					
					int totalDuration = audioService.getDuration();
					if ( totalDuration != -1 ) {
						setTotalTime( TimeFormatter.format( totalDuration ) );
					}
					else {
						setTotalTime( "0:00" );
					}
					
                    boolean isPlaying = audioService.isPlaying();
					if ( isPlaying ) {
						// Schedule a task to update the seek bar.
						seekBar.postDelayed( progressRunnable, 1000 );
					}
				}
				else {
					seekBar.setProgress( 0 );
				}
				
				// A new listener is set on every refresh so it always refers to this activity.
				seekBar.setOnSeekBarChangeListener( new SeekBarListener59866(this) );
				
				updatePlayPauseButtons( audioService.isPlaying() );
			}
			else {
				seekBar.setEnabled( false );
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if ( totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if ( currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered in progressPending and
	 * shown by onCreateOptionsMenu.
	 */
	private void showExpandingProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideExpandingProgress() {
		if ( refreshMenuItem != null ) {
			refreshMenuItem.setActionView( null );
		}
		progressPending = false;
	}

	/**
	 * The playlist is registered with the manager before the SAVE intent starts, so the service
	 * has it to save.
	 */
	final void savePlaylist() {
		Intent intent = new Intent( "com.prilezo.gujarati.Audio59866.PlaylistManager.action.SAVE", null, this, Audio59866_PlaylistManager.class );
		intent.putExtra( "com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59866_playlist.json" );
		Audio59866_PlaylistManager.setCurrentPlaylist( playlist );
		startService( intent );
	}

	// Hands a newly loaded playlist to the service, keeping the service's current track and state.
	private void syncServicePlaylist( Playlist newPlaylist ) {
		if ( audioService != null && newPlaylist != null ) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if ( audioServicePlaylist != null ) {
				Playlist.resetCache();
				// Sync the old playlist with the new if it's not already the current playlist.
				boolean synchPlaylists = !audioServicePlaylist.isSameInstance( playlist );
				if ( synchPlaylists ) {
					boolean samePlaylist = audioServicePlaylist.isSamePlaylist( newPlaylist );
					if ( !samePlaylist ) {
						return;
					}
					int newPosition = audioServicePlaylist.getCurrentIndex();
					// Check if the saved position still holds the same item.
					if ( newPosition == -1 || !AudioItem.isSameTrack( audioServicePlaylist.getItem( newPosition ), audioService.getCurrentItem() ) ) {
						// The item is in a different position or not found.
						AudioItem currentItem = audioService.getCurrentItem();
						if ( currentItem != null ) {
							newPosition = newPlaylist.indexOf( currentItem );
							if ( newPosition == -1 ) {
								newPosition = newPlaylist.indexOfUri( currentItem.getUri() );
							}
						}
						else {
							newPosition = -1;
						}
					}
					if ( newPlaylist.isValidIndex( newPosition ) ) {
						newPlaylist.setCurrentIndex( newPosition );
					}
				}

				// Copy the current player state to this object so it is reflected on the list.
				newPlaylist.setPlaybackState( audioService.getState() );
			}
			
			audioService.setPlaylist( newPlaylist );
			audioService.notifyPlaylistChanged();
		}
	}

	/**
	 * Handles the playlist manager's results. LOADED and EXPANDED both adopt the manager's
	 * playlist, apply the stored modes, sync the service, rebind the list and update the
	 * indicators. LOADED also saves the playlist, refreshes the seek bar and resumes blinking when
	 * paused, while EXPANDED stops the spinner. NOT_LOADED triggers an expansion instead.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio59866 activity;

		public PlaylistManagerReceiver(Audio59866 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
				// Worked out before the playlist is replaced, so it reflects whether the service
				// was playing this screen's old playlist or had none.
				boolean playlistPlaying = activity.audioService != null && 
						( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ) );
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio59866_PlaylistManager.getCurrentPlaylist();
				
				if ( loadedPlaylist != null ) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode( repeatMode );
					activity.playlist.setPlaylistMode( playlistMode );
					activity.syncServicePlaylist( activity.playlist );

					activity.updateListView( activity.getListView() );
					
					// Update the shuffle and repeat indicators.
					activity.updateShuffleIndicator( activity.getPlaylistMode() );
					activity.updateRepeatIndicator( activity.getRepeatMode() );
					activity.savePlaylist();
					
					// Hand the playlist to the service if it was playing this one.
					if ( playlistPlaying ) {
						activity.audioService.setPlaylist( activity.playlist );
						activity.audioService.notifyPlaylistChanged();
					}
					
					activity.updateSeekBar();

					// Blink the current time while paused.
					if ( activity.audioService != null && activity.isPlayingPlaylist() ) {
						if ( activity.audioService.getState() == PlaybackState.Paused ) {
							if ( activity.blinkTimer != null ) {
								activity.blinkTimer.start();
							}
						}
					}
				}
			}
			else if ( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
				// A missing or unusable cached playlist is rebuilt by expanding it, which also
				// saves it afterwards.
				activity.expandPlaylist();
			}
			else if ( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
				// As for LOADED, computed before the swap; no save follows because the EXPAND
				// request already asked for one.
				boolean playlistPlaying = activity.audioService != null &&
						( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist( activity.playlist ) );
				RepeatMode repeatMode = activity.getRepeatMode();
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio59866_PlaylistManager.getCurrentPlaylist();
				if ( loadedPlaylist != null ) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode( repeatMode );
					activity.playlist.setPlaylistMode( playlistMode );
					activity.syncServicePlaylist( activity.playlist );
	
					activity.updateListView( activity.getListView() );
					
					// Update the shuffle and repeat indicators.
					activity.updateShuffleIndicator( activity.getPlaylistMode() );
					activity.updateRepeatIndicator( activity.getRepeatMode() );
					
					// Hand the playlist to the service if it was playing this one.
					if ( playlistPlaying ) {
						activity.audioService.setPlaylist( activity.playlist );
						activity.audioService.notifyPlaylistChanged();
					}
				}
				// Stop the progress indicators.
				activity.hideExpandingProgress();
			}
			else if ( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
			}
			else if ( "com.prilezo.gujarati.Audio59866.PlaylistManager.broadcast.ERROR".equals( action ) ) {
				// Only an expansion error needs handling here, to stop the spinner; other statuses
				// are ignored.
				String status = intent.getStringExtra( "com.prilezo.gujarati.PlaylistManager.extra.STATUS" );
				if ( status != null ) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
					switch ( playlistStatus ) {
					case ERROR_EXPANDING:
						activity.hideExpandingProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
