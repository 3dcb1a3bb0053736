/*
 * Shows one fixed playlist as a list with music controls, and passes user actions to AudioService
 * as play, pause, stop, next and previous intents. onCreate either builds the playlist straight
 * from the track resource arrays or, for an expandable list, asks the playlist manager service for
 * it, which sends it back later by broadcast. onStart binds the audio and cache services and
 * registers four receivers, and onStop saves, unbinds and unregisters them, so service-driven
 * updates arrive between those calls. Shuffle and repeat modes are stored in shared preferences
 * and pushed into both the activity's playlist and the service's.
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

import java.io.File;
import java.io.IOException;

/**
 * Song list screen for one playlist, with transport controls bound to AudioService. Scroll
 * position goes to this activity's own preferences (getPreferences), while shuffle and repeat
 * modes go to the fixed "com.prilezo.gujarati.AudioActivity" preferences file, so every
 * screen reading that file sees the same modes.
 */
public class Audio59865 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean debugEnabled = true;
    /**
     * This is shared by all instances. onCreate asks it whether the action bar shows home-as-up
     * for the list screen.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is taken from the dialog's scroll view in
     * onSaveInstanceState and read back from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These fields hold the last fetched track info. For dialog 2, onPrepareDialog shows each
     * non-empty value and hides the heading, line and text of each empty one. All of them survive
     * re-creation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;
	private PendingTask pendingLoad;
	/**
	 * The item whose info dialog 3 is fetching. Context menu group 6 sets it, it is saved as
	 * GettingTrackInfo, and it is cleared when an asset fetch fails or the activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch, which onDestroy cancels.
	 */
	TrackInfoTask trackInfoTask;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when no refresh action
     * is wanted. showProgress and hideProgress change it only while it is set.
     */
    private MenuItem refreshMenuItem;

    /**
     * True when the track resources must be expanded by the playlist manager. It decides whether
     * the list is loaded and saved through that service, whether the refresh action exists and
     * whether onRestart calls LifecycleHelper.
     */
    private boolean     playlistIsExpandable;
    private boolean     needRefreshAction;
    /**
     * Records a progress request made before the refresh item existed. onCreateOptionsMenu replays
     * it through showProgress, which clears the flag.
     */
    private boolean     progressRunning;
    private boolean     retainingInstance;
    /**
     * True only for a fresh creation with no saved bundle. refreshList may then start track 0 once
     * and clears the flag.
     */
    boolean initialLoad;
    boolean showingTrackInfo;
    
	/** The background image. */
    private ImageView backgroundImage;

    /**
     * The activity's own playlist. It can be a different object from the service's list, so the
     * two are compared through isSamePlaylist.
     */
    Playlist playlist;
    /**
     * The current cache sync task; startCacheSync cancels it before starting another.
     */
    AudioCacheSyncTask59865 trackInfoLoader;

    /**
     * -1 means the theme index has not been read yet. onCreate reads it once, and later calls pass
     * it to the theme and app-name helpers.
     */
    int themeIndex = -1;

	/** The play and pause buttons of the music controls. */
    private ImageButton playButton;
    private ImageButton pauseButton;

    TextView            timeCurrentView; 
    private TextView    timeTotalView; 
    private TextView 	trackTitleView;
    SeekBar 			seekBar;

	/** The text shown as the track title. */
    String 		statusText;

	/** Receives broadcasts from the audio service. */
    private Audio59865$AudioServiceReceiver audioServiceReceiver;

    /** The bound audio service, or null. */
    AudioService audioService;

    /**
     * Read again from the podcast preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private ServiceConnection playerConnection = new PlaybackServiceConnection59865(this);

    private Audio59865$PlaylistManagerReceiver playlistManagerReceiver;

    /** The current listview offset to the playlist. */
    private int listOffset;

    /** The saved state of the list so it can be restored after an orientation change. */
    private Parcelable listState;
    private Toast toast = null;

    /** The bound audio cache service, or null. */
    AudioCacheService audioCacheService;

    /** True if there is currently a connection to the playback service. */
    boolean serviceConnected = false;
    /** True if we have sent a request to bind to the playback service. */
    private boolean bindingRequested = false;
    
    /** True if we have bound to the audio cache service. */
    boolean cacheBound;
    
    private ServiceConnection cacheConnection = new CacheServiceConnection59865(this);
    
    /** True if the Set Ringtone context menu item should be shown. */
    private boolean ringtoneEnabled = true;

    /** True if the Set Notification Sound context menu item should be shown. */
    private boolean notificationEnabled = true;

    /** True if the Set Alarm Sound context menu item should be shown. */
    private boolean alarmEnabled = true;

    /** True if the Share Track context menu item should be shown. */
    private boolean shareEnabled = true;

    /** True if the Share action menu item should be shown. */
    private boolean shareMenuEnabled = true;

    /** Receives broadcasts from the set-ringtone service. */
    private Audio59865$SetRingtoneReceiver setRingtoneReceiver;

    /** Receives broadcasts from the audio cache service. */
    private Audio59865$AudioCacheServiceReceiver audioCacheServiceReceiver;

    boolean finishing = false;
    /**
     * Runs the blink runnable while playback is paused. pausePositionTimer starts it, and
     * resumePositionTimer and onDestroy stop it.
     */
    PeriodicTimer blinkTimer = new PeriodicTimer(new BlinkRunnable59865(this));
    /**
     * updateSeekBar posts this one second ahead while the service is playing.
     */
    Runnable positionRunnable = new ProgressUpdateRunnable59865(this);
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no display is returned.
     */
    private int rotation = -1;
        
    /** Gets the "listening to" text for the given item, suitable for sharing. */
    private String formatTrackTitle (AudioItem item)
    {
        // The result is the title, then in parentheses the non-empty artist, album and year
        // separated by commas, then the uri when the item asks for it to be shared, all wrapped in
        // the listening_to text. An item without a title uses its uri alone. Example: title T,
        // artist A, empty album and year 2001 give T (A, 2001).
        String title;

        if (item == null)
        	title = "";
        else
        {
	        title = item.getTitle();
	
	        if ( (title == null) || (title.length() == 0) )
	        {
	            String uri = item.getUri();
	            
	            // When there is neither a title nor a uri, the listening_to text wraps an empty
	            // name.
	            title = ( (uri == null) || (uri.length() == 0) ?
	            		"" : item.getUri() );
	        }
	        else
	        {
			    String year = item.getArtist();
		        String part = item.getAlbum();
		        String track = item.getYear();
		        
		        boolean showYear = (year != null) && (year.length() > 0);
		        boolean showPart = (part != null) && (part.length() > 0);
		        boolean showTrack = (track != null) && (track.length() > 0);
		        
		        StringBuilder fullTrackTitle = new StringBuilder (title);

		        if ( showYear || showPart || showTrack )
		        {
		            fullTrackTitle.append(" (");
		        
		            if (showYear)
		            {
		                fullTrackTitle.append(year);
	
		                if (showPart)
		                    fullTrackTitle.append(", ").append(part);
		
		                if (showTrack)
		                    fullTrackTitle.append(", ").append(track);
		            }
		            else if (showPart)
		            {
		                fullTrackTitle.append(part);
		
		                if (showTrack)
		                    fullTrackTitle.append(", ").append(track);
		            }
		            else if (showTrack)
		                fullTrackTitle.append(track);
		        
		            fullTrackTitle.append(")");
		        }
		        
		        if (item.shouldShareUri())
		        {
		        	if (fullTrackTitle.length() > 0)
		        		fullTrackTitle.append(" ");
	
		        	fullTrackTitle.append(item.getUri());
		        }

		        title = fullTrackTitle.toString();
	        }
        }
        
        return getString (R.string.listening_to, title);
    }
    
    /** Sets the specified item as a ringtone, notification sound or alarm sound. */
    private void setRingtone (int index, int ringtoneType)
    {
        boolean externalStoragePresent;

        // The checks run in a fixed order, and each failure shows a long toast and returns:
        // storage mounted, a playlist present, a valid item, not a live stream, and telephony for
        // the ringtone type. Only after all of them pass is SetRingtoneService started with the
        // item, the playlist folder and the type. Its result comes back as a broadcast.
        String externalStorage = Environment.getExternalStorageState();
        
        externalStoragePresent = 
        	Environment.MEDIA_MOUNTED.equals (externalStorage);

        if (externalStoragePresent == false)
        {
    		Toast.makeText (this, 
    				getString (R.string.unable_to_set_no_external_storage, 
    						getTypeLabel (ringtoneType)), 
    				Toast.LENGTH_LONG).show();

        	return;
        }
        
        if (playlist == null)
        {
    		Toast.makeText (this, R.string.error_no_playlist, 
    				Toast.LENGTH_LONG).show();

    		return;
        }
        
        AudioItem audioItem = null;
        
        // An index outside the playlist leaves audioItem null, which leads to the
        // could-not-get-item toast.
        if (playlist.isValidIndex (index))
        	audioItem = playlist.getItem (index);

        if (audioItem == null)
        {
    		Toast.makeText (this, R.string.error_could_not_get_selected_item, 
    				Toast.LENGTH_LONG).show();

            return;
        }
        
        if (audioItem.getTrackType().isLiveStream())
        {
    		Toast.makeText (this, 
    				getString (R.string.unable_to_set_live_stream, 
    						getTypeLabel (ringtoneType)), Toast.LENGTH_LONG).
    						show();

            return;
        }

        // Notification and alarm sounds are allowed without telephony; only the ringtone type
        // needs it.
        if ( (isPhoneAvailable() == false) && (ringtoneType == RingtoneManager.TYPE_RINGTONE) )
        {
    		Toast.makeText (this, R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
        	
        	return;
        }
        
        Intent serviceIntent = new Intent (this, SetRingtoneService.class);
        
        serviceIntent.putExtra ("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM", audioItem);
        serviceIntent.putExtra ("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        serviceIntent.putExtra ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        
        startService (serviceIntent);
    }

    /** Sets or updates the list adapter and restores the saved list position. */
    void refreshList (ListView listView)
    {
        // The first call creates the adapter. Later calls give the current playlist to the
        // existing adapter, so the ListView keeps one adapter throughout.
        if (listView == null)
            return;
        
        PlaylistAdapter adapter = null;
        
        if (getListAdapter() == null)
        {
        	adapter = new PlaylistAdapter (this, playlist, R.layout.audio_list_row_audio59865);
        
        	setListAdapter (adapter);
        }
        else
        {
            adapter = (PlaylistAdapter)getListAdapter();
            
            if (adapter != null)
            	adapter.setPlaylist (playlist);
        }

        // Restores the scroll position that savePlaybackState stored. listIndex is the first
        // visible row and listTop its pixel offset; both default to 0.
        SharedPreferences playbackState = getPreferences (MODE_PRIVATE);

        if (playbackState != null)
        {
	        int listIndex = playbackState.getInt ("listIndex", 0);
	        int listTop = playbackState.getInt ("listTop", 0);
	        
	        getListView().setSelectionFromTop (listIndex, listTop);
        }

        // On a fresh creation with a bound service, track 0 starts when the service was asked to
        // start, or when it is idle on a different list. initialLoad is then cleared so this runs
        // only once. With no service bound yet, nothing plays and the flag stays set for a later
        // call.
        if ( (initialLoad == true) && (playlist != null) && 
        		(audioService != null) )
        {
            boolean sameList = playlist.isSamePlaylist (audioService.getPlaylist());

            if ( (audioService.isStartRequested()) || 
                 ( audioService.isIdle() && (sameList == false) ) )
                playTrack (0);
        	
            initialLoad = false;
        }

        // The rows' cache states follow the playlist just bound.
        startCacheSync();
    }
    
    /** Updates the shuffle mode indicator. */
    private void updateShuffleIndicator (PlaylistMode mode)
    {
        ImageView indicatorImage = 
        	(ImageView)findViewById (R.id.indicator_shuffle);

        if (indicatorImage == null)
            return;
        
        // Any mode other than SHUFFLE shows the off image.
        switch (mode)
        {
	        case SHUFFLE: 
	        	indicatorImage.setImageDrawable 
	        		(getResources().getDrawable 
	        				(R.drawable.ic_indicator_shuffle_on));
	        	break;
	        	
	        default:
	        case SEQUENTIAL: 
	        	indicatorImage.setImageDrawable 
        			(getResources().getDrawable 
        					(R.drawable.ic_indicator_shuffle_off));
	        	break;
        }
    }

    /** Sets the playlist mode and shows a message. */
    private void setPlaylistMode (PlaylistMode mode, String message)
    {
    	// The mode is applied to the activity's list and to the service's list, then stored as
    	// PLAYLIST_MODE. getPlaylistMode, onPrepareOptionsMenu and the next expansion read it from
    	// there. SHUFFLE also reorders the activity's list right away.
    	if (playlist != null)
    	{
	    	playlist.setPlaylistMode (mode);
	    	
	    	if (mode == PlaylistMode.SHUFFLE)
	    		playlist.shuffle();
    	}
    	
    	Playlist currentPlaylist = null;
    	
    	if (audioService != null)
    		currentPlaylist = audioService.getPlaylist();
    	
    	if (currentPlaylist != null)
    	{
        	currentPlaylist.setPlaylistMode (mode);
        	
        	// The service's list is shuffled only when its order differs from the activity's
        	// freshly shuffled list, so a list that already matches keeps that order.
        	if (mode == PlaylistMode.SHUFFLE)
        	{
        		boolean samePlaylists = false;

        		if (playlist != null)
        			samePlaylists = currentPlaylist.isSameOrder (playlist);
        		
        		if (samePlaylists == false)
        			currentPlaylist.shuffle();
        	}
    	}
    	
    	updateShuffleIndicator (mode);

    	SharedPreferences playerState = getSharedPreferences 
    			("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);
    	
        if (playerState != null)
        {
        	SharedPreferences.Editor setter = playerState.edit();

        	if (setter != null)
        	{
        		setter.putString ("PLAYLIST_MODE", mode.name());
        		setter.commit();
        	}
        }

        if ( (message != null) && (message.length() > 0) )
            showToast (message);
    }
    
    /** Gets the current repeat mode. */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        
        // The stored REPEAT_MODE name is used first, with OFF when nothing is stored. valueOf
        // never returns null, so the playlist and service fallbacks below apply only when the
        // preferences object itself is null. A stored name that is not a RepeatMode constant makes
        // valueOf throw.
        SharedPreferences playerState = getSharedPreferences 
        		("com.prilezo.gujarati.AudioActivity", 
        				Context.MODE_PRIVATE);

        if (playerState != null)
        	repeatMode = RepeatMode.valueOf (playerState.getString ("REPEAT_MODE", 
        		RepeatMode.OFF.name()));
        
        if (repeatMode == null)
        {
        	if (playlist != null)
        		repeatMode = playlist.getRepeatMode();
        	else if (audioService != null)
        		repeatMode = audioService.getRepeatMode();
        	else
        		repeatMode = RepeatMode.OFF;
        }
        
        return repeatMode;
    }

    /** Updates the repeat mode indicator. */
    private void updateRepeatIndicator (RepeatMode mode)
    {
        ImageView indicatorImage = 
        	(ImageView)findViewById (R.id.indicator_repeat);

        if (indicatorImage == null)
            return;
        
    	// ONE_TRACK and ALL_TRACKS each have their own image; OFF and any other value show the off
    	// image.
    	switch (mode)
        {
	        case ONE_TRACK: 
	        	indicatorImage.setImageDrawable 
	        		(getResources().getDrawable
	        				(R.drawable.ic_indicator_repeat_one));
	        	break;
	        
	        case ALL_TRACKS: 
	        	indicatorImage.setImageDrawable 
	        		(getResources().getDrawable 
	        				(R.drawable.ic_indicator_repeat_all));
	        	break;
        
	        default:
	        case OFF: 
	        	indicatorImage.setImageDrawable
	        		(getResources().getDrawable 
	        				(R.drawable.ic_indicator_repeat_off));
	        	break;
        }
    }
    
    /** Sets the repeat mode and shows a message. */
    private void setRepeatMode (RepeatMode mode, String message)
    {
    	// The service gets the repeat mode directly as well as through the activity's list. The
    	// mode is then stored as REPEAT_MODE, where getRepeatMode and the playlist manager
    	// receiver read it back.
    	if (audioService != null)
    		audioService.setRepeatMode (mode);

    	if (playlist != null)
    		playlist.setRepeatMode (mode);

    	updateRepeatIndicator (mode);

    	SharedPreferences playerState = getSharedPreferences 
    			("com.prilezo.gujarati.AudioActivity", Context.MODE_PRIVATE);

        if (playerState != null)
        {
        	SharedPreferences.Editor setter = playerState.edit();
        	
        	if (setter != null)
        	{
        		setter.putString ("REPEAT_MODE", mode.name());

        		setter.commit();
        	}
        }
        
    	if ( (message != null) && (message.length() > 0) )
    		showToast (message);
    }
   
    /** 
     * Shows a toast. If toast is already being shown, just replaces the
     * old toast's text.
     */
    private void showToast (String message)
    {
    	if ( (message != null) && (message.length() > 0) )
    	{
    		// One Toast is created on first use and reused, so a quick second message replaces the
    		// text on screen instead of queueing another toast. Null or empty messages are
    		// ignored.
    		if (toast == null)
    			toast  = Toast.makeText (this, "", Toast.LENGTH_SHORT);
    		
    		if (toast != null)
    		{
				toast.setText (message);
				toast.show();
    		}
    	}
    }

    void updatePlayPauseButtons (boolean playing)
    {
    	// The pause button shows only when playing is true and the service plays this activity's
    	// playlist; in every other case the play button shows. Each button is looked up once and
    	// then cached.
    	boolean paused = true;
    	
    	if (playing && isPlayingPlaylist())
    		paused = false;
    	
        if (playButton == null)
        	playButton = (ImageButton)findViewById (R.id.play);
        
        if (playButton != null)
        {
        	if (paused == false)
        		playButton.setVisibility (View.GONE);
        	else
        		playButton.setVisibility (View.VISIBLE);
        }

        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById (R.id.pause);

        if (pauseButton != null)
        {
        	if (paused == false)
        		pauseButton.setVisibility (View.VISIBLE);
        	else
        		pauseButton.setVisibility (View.GONE);
        }
    }

    /** True if the audio cache service has a cached file for the given uri. */
    boolean isCached (String uri)
    {
        // True only when the cache service is bound, the uri is non-empty, and a file exists on
        // disk at the path the cache service gives for that uri.
        return ( (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
                 new File (audioCacheService.getPath (uri)).exists() );
    }
    
    /** Plays the selected track and binds to the service if needed. */
    void playTrack (int index)
    {
        // The index is stored in the activity's list first, so the service receives the list with
        // the chosen track current. The item is read through the list adapter. A null item or an
        // unbound service stops here, after the index has already changed.
        if (playlist != null)
        	playlist.setCurrentIndex (index);
        
        ListAdapter listAdapter = getListAdapter();
        AudioItem item = (AudioItem)listAdapter.getItem (index);
        
        if ( (item == null) || (audioService == null) )
            return;
        
        audioService.setPlaylist (playlist);
        audioService.notifyPlaylistChanged();
        audioService.setContinuePlaying (false);
        
        // The intent is addressed to the service's own play action and class, and TRACK_INDEX
        // carries the chosen row.
        Intent intent = new Intent (audioService.getPlayAction(), null, this, audioService.getClass());
        
        intent.putExtra ("com.prilezo.gujarati.extra.TRACK_INDEX", index);

        startService (intent);
        
        // Clearing the cached title view makes the next updateSeekBar look it up again and fill it
        // with the service's now-playing text.
        trackTitleView = null;

        // If the service is not yet connected, the same play intent is used to bind; otherwise the
        // seek bar is refreshed at once.
        if (serviceConnected == false)
        {
            bindingRequested = true;

            bindService (intent, playerConnection, BIND_AUTO_CREATE);
        }
        else
            updateSeekBar();
    }

    /** Hands the given playlist to the audio service, keeping the service's current track selected. */
    void bindPlaylist (Playlist newList)
    {
        // Gives newList to the service while keeping the track the service is on. If the service's
        // list is a different object and not the same playlist, this returns early and the service
        // keeps its own list.
        if ( (audioService == null) || (newList == null) )
            return;

        Playlist serviceList = audioService.getPlaylist();
        
        if (serviceList != null)
        {
            Playlist.resetCache();

            if (serviceList.isSameInstance (playlist) == false)
            {
                if (serviceList.isSamePlaylist (newList) == false)
                    return;

            	// The service's current index is used only if it still points at the service's
            	// current item. Otherwise that item is looked up in newList, first by identity and
            	// then by uri, giving -1 when it is absent. Example: the service plays a track at
            	// index 3 of an older copy, and the same track sits at index 5 in newList, so
            	// newList's current index becomes 5.
            	int itemIndex = serviceList.getCurrentIndex();
                
                if ( (itemIndex == -1) || (AudioItem.isSameTrack (
                	serviceList.getItem (itemIndex), audioService.getCurrentItem()) == false) )
                {
                    AudioItem nowPlaying = audioService.getCurrentItem();
                    
                    if (nowPlaying != null)
                    {
                        itemIndex = newList.indexOf (nowPlaying);

                        // Fall back to an item with the same uri.

                        if (itemIndex == -1)
                            itemIndex = newList.indexOfUri (nowPlaying.getUri());
                    }
                    else
                        itemIndex = -1;
                }

                // An index that is not valid in newList, -1 included, leaves newList's current
                // index unchanged.
                if (newList.isValidIndex (itemIndex))
                	newList.setCurrentIndex (itemIndex);
            }

            // newList copies the service's playback state before the service receives it.
            newList.setPlaybackState (audioService.getState());
        }

        audioService.setPlaylist (newList);
        audioService.notifyPlaylistChanged();
    }
    
    /** Gets a human-readable, localized label for the given ring tone type. */
    private String getTypeLabel (int type)
    {
        String label = "";
        
        // Only the three RingtoneManager types have labels. Any other type throws
        // IllegalArgumentException, so callers must pass one of those constants.
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE: 
            	label = getString (R.string.ringtone); 
            	break;
            case RingtoneManager.TYPE_NOTIFICATION: 
            	label = getString (R.string.notification_sound); 
            	break;
            case RingtoneManager.TYPE_ALARM: 
            	label = getString (R.string.alarm_sound); 
            	break;
            
            default: throw new IllegalArgumentException ("Invalid type: " + type);
        }
        
        return label;
    }
    
    /** Sets the total time text. */
    private void setTotalTime (String totalTime)
    {
        // The view is looked up on first use and cached; a layout without it leaves the text
        // unset.
        if (timeTotalView == null)
            timeTotalView = (TextView)findViewById (R.id.time_total);
        
        if (timeTotalView != null)
        	timeTotalView.setText (totalTime);
    }
    
    /** Sets the current elapsed time. */
    void setCurrentTime (String currentTime)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView)findViewById (R.id.time_current);
        
        if (timeCurrentView != null)
            timeCurrentView.setText (currentTime);
    }

    /** Sets the text of the currently-playing track indicator. */
    final void setTrackTitle (String title)
    {
        // statusText is stored even when the view is missing. That way the text reaches
        // onSaveInstanceState and the checks against the no-track text in the service receiver.
        this.statusText = title;

    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById (R.id.track_title);
    	
    	if (trackTitleView != null)
    		trackTitleView.setText (title);
    }
    
    /** Starts the PlaylistManager service to expand the playlist. */
    final void expandPlaylist()
    {
    	// Builds an empty playlist shell with the current modes and makes it the manager's current
    	// playlist. The intent passes the track resource arrays and the JSON file name, so the
    	// manager fills the shell and saves it. Its PLAYLIST_EXPANDED broadcast then installs the
    	// list, and progress shows until that broadcast or an expansion error arrives.
    	Intent re = new Intent ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Audio59865_PlaylistManager.class);

        Playlist newList = new PlaylistExpander (this).
            setPath ("Audio59865/playlist_456958_492409_59865").
            setLoadMode (PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode (getPlaylistMode()).
            setRepeatMode (getRepeatMode()).
            setOwnerClassName (getClass().getName()).
            build();
        
        if (newList != null)
        {
        	Audio59865_PlaylistManager.setCurrentPlaylist (newList);
        	
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59865_track_files);
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59865_track_titles);
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59865_track_descriptions);
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59865_track_types);
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59865_playlist.json");
        	re.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	
        	startService (re);

        	showProgress();
        }
        else
        {
    		// When no shell can be built, the existing playlist is shown again instead.
    		Toast.makeText (this, R.string.unable_to_expand_playlist, 
    				Toast.LENGTH_LONG).show();
    		
    		refreshList (getListView());
        }
    }

    /** Gets the current playlist mode. */
    final PlaylistMode getPlaylistMode()
    {
    	PlaylistMode playlistMode = null;

        SharedPreferences playerState = getSharedPreferences 
        		("com.prilezo.gujarati.AudioActivity", 
        				Context.MODE_PRIVATE);

        if (playerState != null)
        {
        	// Works like getRepeatMode: the stored PLAYLIST_MODE name, or SEQUENTIAL when nothing
        	// is stored. The other fallbacks apply only when the preferences object is null.
        	playlistMode = PlaylistMode.valueOf (playerState.getString 
        			("PLAYLIST_MODE", 
        					PlaylistMode.SEQUENTIAL.name()));
        }
        
        if (playlistMode == null)
        {
        	if (playlist != null)
        		playlistMode = playlist.getPlaylistMode();
        	else if (audioService != null)
        		playlistMode = audioService.getPlaylistMode();
        	else
        		playlistMode = PlaylistMode.SEQUENTIAL;
        }

    	return playlistMode;
    }
    
    /** Saves the current playlist. */
    final void savePlaylist()
    {
        // The intent carries only the file name. The list itself is made the manager's current
        // playlist just before the start request.
        Intent saveIntent = new Intent ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.SAVE", 
    		null, this, Audio59865_PlaylistManager.class);
        
        saveIntent.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59865_playlist.json");
        
        Audio59865_PlaylistManager.setCurrentPlaylist (playlist);
        startService (saveIntent);
    }
    
    /** Saves the current playback state. */
    private void savePlaybackState()
    {
        // listIndex is the first visible row and listTop the top of that row's view, which is
        // negative when the row is partly scrolled off. Example: row 12 scrolled 30 pixels up
        // stores 12 and -30, which setSelectionFromTop in refreshList restores. With no rows on
        // screen, listTop is 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View topRow = getListView().getChildAt (0);
        int listTop =  (topRow == null) ? 0 : topRow.getTop();
        
        SharedPreferences playbackState = getPreferences (MODE_PRIVATE);
        
        if (playbackState != null)
        {
        	SharedPreferences.Editor setter = playbackState.edit();
        	
        	if (setter != null)
        	{
                setter.putInt ("listIndex", listIndex);
                setter.putInt ("listTop", listTop);
                
                // The player state name and the current track index are stored only when a
                // playlist exists.
                if (playlist != null)
                {
    	           setter.putString ("playerState", playlist.getState().name());
    	           setter.putInt ("currentTrack", playlist.getCurrentIndex());
                }

                setter.commit();
        	}
        }
    }
    
    /** Returns true if the service is playing a playlist. */
    final boolean isPlayingPlaylist()
    {
    	// False while either the service or the playlist is missing; otherwise true when the
    	// service's list is the same playlist by isSamePlaylist.
    	if ( (audioService != null) && (playlist != null) )
            return (playlist.isSamePlaylist (audioService.getPlaylist()));
    	
    	return false;
    }
    
    /** Stops the blinking of the current time and shows it. */
    void resumePositionTimer()
    {
    	// Acts only once setCurrentTime has cached the elapsed-time view. The view is then set
    	// visible after the blink timer stops.
    	if ( (blinkTimer != null) && (timeCurrentView != null) )
    	{
    		blinkTimer.stop();

    		timeCurrentView.setVisibility (View.VISIBLE);
    	}
    }

    /** Makes the current time blink while playback is paused. */
    void pausePositionTimer()
    {
    	if (blinkTimer != null)
    		blinkTimer.start();
    }

    /** Starts a new cache sync pass over the playlist; a running one is cancelled first. */
    void startCacheSync()
    {
    	// The previous task is cancelled with interruption first. The new task must be given this
    	// activity before execute is called.
    	if (trackInfoLoader != null)
    		trackInfoLoader.cancel (true);
    	
    	trackInfoLoader = new AudioCacheSyncTask59865();
    	trackInfoLoader.activity = this;
    	trackInfoLoader.execute();
    }

    /** Updates the shuffle and repeat indicators from the saved modes. */
    void refreshIndicators()
    {
    	updateShuffleIndicator (getPlaylistMode());
    	updateRepeatIndicator (getRepeatMode());
    }

    /** Determine if there is phone service on the device. */
    private boolean isPhoneAvailable()
    {
        TelephonyManager telephonyManager = 
        	(TelephonyManager)getSystemService (Context.TELEPHONY_SERVICE);

        // A missing TelephonyManager counts as available; only PHONE_TYPE_NONE means there is no
        // phone.
        return ( (telephonyManager == null) || 
        		(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) );
    }

    /** Creates a intent to share. */
    private Intent createShareIntent()
    {
        // The share text comes from the first source that applies. First is the service's
        // now-playing text when it has a current track, except the no-track text, plus the item's
        // uri when it should be shared. Next is the activity's current item through
        // formatTrackTitle. If the text is still empty, it is the listening_to text with the app
        // name.
        String trackName = "";
        
        if ( (audioService != null) && (audioService.hasCurrentTrack()) )
        {
            String nowPlaying = audioService.getNowPlayingText();

            if ( (nowPlaying != null) && (nowPlaying.length() > 0) &&
                 (nowPlaying.equals (getString (R.string.no_track)) == false) )
            {
                trackName = getString (R.string.listening_to, nowPlaying);
            }
            
            AudioItem audioItem = audioService.getCurrentItem();
            
            if ( (audioItem != null) && (audioItem.shouldShareUri()) )
            {
                if (trackName.length() > 0)
                    trackName += " ";

                trackName += audioItem.getUri();
            }
        }
        else if ( (playlist != null) && (playlist.getCurrentIndex() != -1) )
        {
        	AudioItem item = playlist.getCurrentItem();
        	
            trackName = formatTrackTitle (item);
        }

        if (trackName.length() == 0)
            trackName = getString (R.string.listening_to, 
                    ActivityUtils.getAppName (this, themeIndex));

        Intent intent = new Intent (Intent.ACTION_SEND);
        
        intent.setType ("text/plain");
        intent.putExtra (Intent.EXTRA_TEXT, trackName);
        
        return intent;
    }

    /** Shows the progress indicator instead of the refresh indicator. */
    private void showProgress()
    {
        // When the menu item exists, the progress layout replaces its action view and the pending
        // flag clears. Without the item, progressRunning records the request so
        // onCreateOptionsMenu can replay it once the item exists.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView (R.layout.actionbar_indeterminate_progress);
            progressRunning = false;
        }
        else
            progressRunning = true;
    }

    /** Set the current audio track time to zero. */
    void resetSeekBar()
    {
		if (seekBar == null)
    		seekBar = (SeekBar)findViewById (R.id.seekbar);

		if (seekBar != null)
	    	seekBar.setProgress (0);

		setCurrentTime ("0:00");
    }

    /** Hides the progress indicator and shows the refresh indicator. */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView (null);
        }
        
        // The flag is cleared even without a menu item, so a pending progress replay is dropped.
        progressRunning = false;
    }
    
    /** Updates the progress of the SeekBar and controls. */
    final void updateSeekBar()
    {
    	// The seek bar is looked up on every call, because onStop clears the field. It is disabled
    	// unless the service plays this activity's playlist. With a current track, the maximum is
    	// the duration and the progress the position, and a -1 from the service shows as 0:00.
    	// Finally a new listener is attached and the buttons follow isPlaying.
    	seekBar = (SeekBar)findViewById (R.id.seekbar);
    	
    	if (seekBar == null)
    		return;
    	
    	if ( (audioService == null) || (isPlayingPlaylist() == false) )
    	{
			seekBar.setEnabled (false);

			return;
    	}
    	else
    		seekBar.setEnabled (true);

		if (audioService.hasCurrentTrack())
		{
			seekBar.setMax (audioService.getDuration());
	
			// The title comes from the service only when the view reference was cleared, as
			// playTrack and onStop do.
			if (trackTitleView == null)
				setTrackTitle (audioService.getNowPlayingText());
	
			int currentPosition = audioService.getPosition();

			if (currentPosition != -1)
			{
				seekBar.setProgress (currentPosition);

				setCurrentTime (TimeFormatter.format (currentPosition));
			}
			else
			{
				seekBar.setProgress (0);
				
				setCurrentTime ("0:00");
			}

			int totalTime = audioService.getDuration();
			
			if (totalTime != -1)
				setTotalTime (TimeFormatter.format (totalTime));
			else
				setTotalTime ("0:00");

			// The runnable is posted one second ahead only while the service is playing.
			if (audioService.isPlaying())
                seekBar.postDelayed (positionRunnable, 1000);
		}
		else
			seekBar.setProgress (0);

		seekBar.setOnSeekBarChangeListener (new SeekBarListener59865(this));

		updatePlayPauseButtons (audioService.isPlaying());
    }
    
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed (this); 
		super.onBackPressed();
	}
	
	@Override
    public void onClick (View view)
    {
    	if (view == null)
    		return;
    	
    	int id = view.getId();
    	
        // Play gives the activity's list to the service and starts it at the list's current index,
        // or 0 when there is no list. An unbound service ignores the click.
        if (id == R.id.play)
        {
        	if (audioService == null)
        		return;
        	
			audioService.setPlaylist (playlist);
			audioService.notifyPlaylistChanged();

            Intent startService = new Intent (audioService.getPlayAction(), null,
        		this, audioService.getClass());

            startService.putExtra ("com.prilezo.gujarati.extra.TRACK_INDEX", 
        		(playlist != null) ? playlist.getCurrentIndex() : 0);
            
            startService.putExtra ("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
            
            startService (startService);
            
			Analytics.trackEvent ("Audio", "Play", "Audio59865");
        }
        else if (id == R.id.pause)
        {
            if (audioService == null)
                return;

            Intent startService = new Intent (audioService.getPauseAction(), null, this, 
            	audioService.getClass());
            
            startService (startService);
        }
        else if (id == R.id.stop)
        {
            if (audioService == null)
                return;

            Intent startService = new Intent (audioService.getStopAction(), null, this, 
            	audioService.getClass());
            
            startService (startService);
        }
        else if (id == R.id.prev)
        {
            // When the service is unbound or on another list, prev and next only move this list's
            // current index and redraw the rows; nothing plays.
            if (isPlayingPlaylist())
            {
                Intent startService = new Intent (audioService.getPrevAction(), null, this, 
                		audioService.getClass());
                
                startService (startService);
            }
            else
            {
                if (playlist != null)
                {
                	playlist.moveToPrevious();
    	        
        	        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        	        
        	        if (adapter != null)
        	            adapter.notifyDataSetChanged();
                }
                else
                {
    	        	Toast.makeText (this, R.string.error_no_playlist, 
    	        			Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingPlaylist())
            {
                Intent startService = new Intent (audioService.getNextAction(), 
                	null, this, audioService.getClass());
                
                startService (startService);
            }
            else
            {
                if (playlist != null)
                {
                	playlist.advance (AdvanceReason.MANUAL);

        	        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        	        
        	        if (adapter != null)
        	            adapter.notifyDataSetChanged();
                }
                else
                {
    	        	Toast.makeText (this, R.string.error_no_playlist, 
    	        			Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            // The mode is read from preferences on each click. SEQUENTIAL turns into SHUFFLE, and
            // any other mode turns into SEQUENTIAL.
            PlaylistMode mode = getPlaylistMode();
            
            if (mode == PlaylistMode.SEQUENTIAL)
            {
            	setPlaylistMode (PlaylistMode.SHUFFLE, 
            			getString (R.string.audio_shuffle_is_on));
            }
            else
            {
            	setPlaylistMode (PlaylistMode.SEQUENTIAL, 
            			getString (R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box)
        {
            RepeatMode mode = getRepeatMode();
            
            // Each click moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
            // OFF, and a toast names the new mode.
            switch (mode)
            {
                case OFF:
                	setRepeatMode (RepeatMode.ONE_TRACK,
                			getString (R.string.repeating_current_song));
                	break;
                
                case ONE_TRACK:
                	setRepeatMode (RepeatMode.ALL_TRACKS,
                			getString (R.string.repeating_all_songs));
                	break;

                case ALL_TRACKS:
                	setRepeatMode (RepeatMode.OFF, 
                			getString (R.string.repeat_is_off));
                	break;

                default:
                	break;
            }
        }
    }
 
    /** Handles a selection in the list's context menu. */
	@Override
	public boolean onContextItemSelected (android.view.MenuItem menuItem)
	{
	    boolean handled = false;

	    int id = menuItem.getItemId();

	    // Item ids hold the row position set in onCreateContextMenu, so listOffset is added to get
	    // the playlist index. The group id chooses the action, and unknown groups fall through to
	    // the superclass.
	    if (id != -1)
	    {
		    int i = listOffset + id;
	
	    	handled = true;
			
			switch (menuItem.getGroupId())
			{
				case 1: 
					if (ringtoneEnabled)
						setRingtone (i, RingtoneManager.TYPE_RINGTONE); 
					break;
				case 2: 
					if (notificationEnabled)
						setRingtone (i, RingtoneManager.TYPE_NOTIFICATION); 
					break;
				case 3: 
					if (alarmEnabled)
						setRingtone (i, RingtoneManager.TYPE_ALARM); 
					break;
				
				case 4:
					// Shares the long-pressed item rather than the one playing. A missing playlist
					// or item shows a toast and starts nothing.
					if (shareEnabled)
					{
						Intent intent = null;
						
				    	if (playlist != null)
				    	{
				    		AudioItem audioItem = playlist.getItem (i);
				    		
				    		if (audioItem != null)
				    		{
				    			String trackName = formatTrackTitle (audioItem);
			
			    		        if (trackName.length() == 0)
			    		            trackName = getString (R.string.listening_to, 
			    		            		ActivityUtils.getAppName (this, themeIndex));
			
				    	        intent = new Intent (Intent.ACTION_SEND);
				    	        
				    	        intent.setType ("text/plain");
				    	        intent.putExtra (Intent.EXTRA_TEXT, trackName);
				    		}
				    		else
				    		{
					    		Toast.makeText (this, 
					    				R.string.error_could_not_get_selected_item, 
					    				Toast.LENGTH_LONG).show();
				    		}
				    	}
				    	else
				    	{
				    		Toast.makeText (this, R.string.error_no_playlist, 
				    				Toast.LENGTH_LONG).show();
				    	}
			
				    	if (intent != null)
				    		startActivity (intent);
					}
					
					break;
					
				case 6:
					
			    	if (playlist != null)
			    	{
			    		AudioItem audioItem = playlist.getItem (i);
			    		
			    		if (audioItem != null)
			    		{
			    			audioItem.getTrackType().isLiveStream();
			    			
							// Show the Please Wait dialog.
							
							pendingTrackInfoItem = audioItem;
							
						    // Dialog 3 is the Please Wait dialog; its onPrepareDialog starts the
						    // info fetch for pendingTrackInfoItem.
						    showDialog (3);
			    		}
			    	}
					
			    	break;
					
				case 11:
					
					// Download the file and play it.
					
			    	if (playlist != null)
			    	{
			    		AudioItem audioItem = playlist.getItem (i);
			    		
			    		if ( (audioItem != null) && 
		    				 (audioItem.isDownloadable()) && 
		    				 (audioItem.getTrackType().isLiveStream() == false) )
			    		{
    						// When the cache service is bound, the download starts directly.
    						// Otherwise AudioCacheService is started with a DOWNLOAD intent, whose
    						// AUTOPLAY extra is the flag the DOWNLOADED receiver checks before
    						// playing. Live streams and items that can't be downloaded are
    						// skipped.
    						if (audioCacheService != null)
    						{
                    			audioCacheService.startDownload (audioItem.getUri(),
                    					false, true);
    						}
    						else
    						{
		    	            	Intent intent = new Intent ("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", 
		    	            			null, getApplicationContext(), AudioCacheService.class);
		    	            	
		                        intent.putExtra ("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
		                        intent.putExtra ("com.prilezo.gujarati.extra.AUTOPLAY", true);
		                        
		                        startService (intent);
    						}

                            Analytics.trackEvent ("Audio", "Play", "Audio59865");
			    		}
			    	}
					
					break;
					
				case 12:
					
					// Download the file and don't play it.
					
			    	if (playlist != null)
			    	{
			    		AudioItem audioItem = playlist.getItem (i);
			    		
			    		if ( (audioItem != null) && 
		    				 (audioItem.isDownloadable()) && 
		    				 (audioItem.getTrackType().isLiveStream() == false) )
			    		{
    						// Same as group 11, except that autoplay is off, so the file is only
    						// cached.
    						if (audioCacheService != null)
    						{
                    			audioCacheService.startDownload (audioItem.getUri(),
                    					false, false);
    						}
    						else
    						{
		    	            	Intent intent = new Intent ("com.prilezo.gujarati.AudioCache.action.DOWNLOAD", 
		    	            			null, getApplicationContext(), AudioCacheService.class);
		    	            	
		                        intent.putExtra ("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
		                        intent.putExtra ("com.prilezo.gujarati.extra.AUTOPLAY", false);
		                        
		                        startService (intent);
    						}
			    		}
			    	}
					
					break;

				case 13:
					
			    	// Cancelling needs the bound cache service; without it this does nothing.
			    	if ( (playlist != null) && (audioCacheService != null) )
			    	{
			    		AudioItem audioItem = playlist.getItem (i);
			    		
			    		if (audioItem != null)
			        		audioCacheService.cancelDownload (audioItem.getUri());
			    	}
					
					break;

				case 14:
					
					playTrack (i);
					Analytics.trackEvent ("Audio", "Play", "Audio59865");

					break;

				case 15:
					
					playTrack (i);
					Analytics.trackEvent ("Audio", "Play", "Audio59865");

					break;

				case 16:
					
			    	// Pause here, and stop in group 17, act only when the service plays this list
			    	// and the long-pressed row is its current track; any other row is ignored.
			    	if ( (audioService != null) && (playlist != null) &&
                    		(playlist.isSamePlaylist (audioService.getPlaylist())) &&
                    		(playlist.isCurrentIndex (i)) )
			    	{
                		audioService.notifyPlaylistChanged();
                		audioService.setContinuePlaying (false);

                        Intent startService = new Intent (audioService.getPauseAction(), null, this, 
                        	audioService.getClass());
                        
                        startService (startService);
			    	}

					break;

				case 17:
					
			    	if ( (audioService != null) && (playlist != null) &&
                    		(playlist.isSamePlaylist (audioService.getPlaylist())) &&
                    		(playlist.isCurrentIndex (i)) )
			    	{
			    		// This track may be playing. Stop it.
			    		
			    		audioService.notifyPlaylistChanged();
			    		audioService.setContinuePlaying (false);

                        Intent startService = new Intent (audioService.getStopAction(), null, this, 
                        	audioService.getClass());
                        
                        startService (startService);
			    	}

				    break;

				case 18:

			    	if ( (audioService != null) && (playlist != null) )
			    	{
			    		boolean changed;

			    		// For the current track the service also seeks to 0. In either branch the
			    		// cache service's saved progress for the item's key is set to 0 when that
			    		// service is bound. Without the cache service, a row that is not current
			    		// changes nothing and the list is not redrawn.
			    		if ( (playlist.isSamePlaylist (audioService.getPlaylist())) &&
			    				(playlist.isCurrentIndex (i)) )
			    		{
			    			audioService.notifyPlaylistChanged();
			    			audioService.setContinuePlaying (false);
			    			audioService.seekTo (0);

			    			if (audioCacheService != null)
			    				audioCacheService.setItemProgress (playlist.getItemKey (i), 0);

			    			changed = true;
			    		}
			    		else if (audioCacheService != null)
			    		{
			    			audioCacheService.setItemProgress (playlist.getItemKey (i), 0);

			    			changed = true;
			    		}
			    		else
			    			changed = false;

			    		if (changed)
			    		{
			    			BaseAdapter adapter = (BaseAdapter)getListAdapter();

			    			if (adapter != null)
			    				adapter.notifyDataSetChanged();
			    		}
			    	}

					break;
					
				case 19:
					
			    	if (playlist != null)
			    	{
			    		AudioItem audioItem = playlist.getItem (i);
			    		
			    		if (audioItem != null)
			    		{
			    			if (audioCacheService != null)
			    			{
			    				// Deletes the item's cached file directly when the cache service
			    				// is bound, otherwise through a DELETE intent to
			    				// AudioCacheService.
			    				audioCacheService.deleteFile (audioItem.getUri());
			    			}
			    			else
			    			{
		    	            	Intent intent = new Intent ("com.prilezo.gujarati.AudioCache.action.DELETE", 
		    	            			null, getApplicationContext(), AudioCacheService.class);
		    	            	
		                        intent.putExtra ("com.prilezo.gujarati.extra.FROM_URI", audioItem.getUri());
		                        
		                        startService (intent);
			    			}
			    		}
			    	}
					
					break;

				default: handled = false; break;
			}
	    }
	    
	    // handled is true for every recognised group, even when its enabled flag was off, so the
	    // superclass sees only unknown groups.
	    return (handled ? handled : super.onContextItemSelected (menuItem));
	}

    @Override
    public void onCreate (Bundle state)
    {
        super.onCreate (state);
        
        setContentView (R.layout.audio_list);
        
        // The music controls are inflated from a ViewStub, and the track title inside them gets a
        // fixed grey. A parse failure leaves the default color.
        ViewStub viewStub = (ViewStub)findViewById (R.id.music_controls);
        
        if (viewStub != null)
        {
        	viewStub.setLayoutResource (R.layout.music_controls);
        	// -1 is View.NO_ID, so the inflated controls keep their own root id.
        	viewStub.setInflatedId (-1);

        	View musicControls = viewStub.inflate();

        	if (musicControls == null)
        	{
        		viewStub.setVisibility (View.GONE);
        	}
        	else
        	{
        		TextView headerText = (TextView)musicControls.findViewById (R.id.track_title);

        		if (headerText != null)
        		{
        			try { headerText.setTextColor (ColorParser.parseColor ("#bebebe")); }
        					catch (IllegalArgumentException e) { }
        		}
        	}
        }
        
        if (playButton == null)
        	playButton = (ImageButton)findViewById (R.id.play);
        
        if (playButton != null)
        	playButton.setOnClickListener (this);
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById (R.id.pause);
        
        if (pauseButton != null)
        	pauseButton.setOnClickListener (this);
        
        ImageButton transportButton = (ImageButton)findViewById (R.id.prev);
        
        if (transportButton != null)
        	transportButton.setOnClickListener (this);

        transportButton = (ImageButton)findViewById (R.id.next);

        if (transportButton != null)
        	transportButton.setOnClickListener (this);

        View clickView = findViewById (R.id.indicator_shuffle_box);
        
        if (clickView != null)
        	clickView.setOnClickListener (this);

        clickView = findViewById (R.id.indicator_repeat_box);
        
        if (clickView != null)
        	clickView.setOnClickListener (this);

		Analytics.initialize (this);

        if (themeIndex == -1)
        	themeIndex = ActivityUtils.getThemeIndex (this);
		
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActivityUtils.setupActionBar (actionBar, false, 
            		homeAsUpChecker.shouldUseHomeAsUp (this, "list"));
            
            ActivityUtils.applyTheme (this, actionBar, themeIndex);
        }
        
		ListView listView = getListView();
		
		// Long presses on rows open the menu that onCreateContextMenu builds.
		registerForContextMenu (listView);

        backgroundImage = (ImageView)findViewById (R.id.background_image);
        
        if (backgroundImage != null)
        {
        	ImageLoader.loadImage (backgroundImage, getResources(), 
        			R.drawable.audio59865_background_image);
        }
 
        boolean trackInfoPending = false;

        // A saved bundle means the activity is being re-created, so the track info fields, the
        // title and the progress and refresh flags come back from it. trackInfoPending is true
        // while a fetch was under way or the dialog was open.
        if (state != null)
        {
            showingTrackInfo = state.getBoolean ("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)state.getParcelable ("GettingTrackInfo");
            
            trackInfoPending = (pendingTrackInfoItem != null) ? true : showingTrackInfo;
            
            trackInfoTitle = state.getString ("TrackInfoTitle");
            trackInfoAlbum = state.getString ("TrackInfoAlbum");
            trackInfoArtist = state.getString ("TrackInfoArtist");
            trackInfoYear = state.getString("TrackInfoYear");
            trackInfoShoutcast = state.getString ("TrackInfoShoutcast");
            trackInfoDescription = state.getString ("TrackInfoDescription");
            trackInfoScrollY = state.getInt ("TrackInfoScrollY", 0);
            
            statusText = state.getString ("StatusText");
            
            if (statusText != null)
                setTrackTitle (statusText);
            
            // Restore the status of the progress bar/refresh icon.

            progressRunning = state.getBoolean ("StartProgressWhenActionReady");
            
            needRefreshAction = state.getBoolean ("NeedRefreshAction");
            playlistIsExpandable = state.getBoolean ("PlaylistIsExpandable");
        }
        
        // Only a fresh creation may start track 0 automatically in refreshList.
        initialLoad = (state == null);
        
        // Only load the playlist here if the playlist manager is not already
        // working on it.
        
        if (Audio59865_PlaylistManager.isLoadingOrExpanding (this) == false)
        { 
            // Whether the list is expandable is decided from the track type and file arrays.
            playlistIsExpandable = Playlist.isExpandable (this, 
        			R.array.Audio59865_track_types, 
                    R.array.Audio59865_track_files);
            
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                
                long maxAge;

                // Maximum age of the saved playlist; 0 while track info is
                // shown or pending.
                
                if ( (showingTrackInfo == false) && (trackInfoPending == false) )
                    maxAge = 86400000L;
                else
                    maxAge = 0;
                
                // 86400000 ms is 24 hours, so a saved JSON list older than a day is not accepted.
                // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the
                // playlist manager receiver handles.
                Intent loadIntent = new Intent ("com.prilezo.gujarati.Audio59865.PlaylistManager.action.LOAD", 
                		null, this, Audio59865_PlaylistManager.class);

                loadIntent.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.FILENAME", "Audio59865_playlist.json");
                loadIntent.putExtra ("com.prilezo.gujarati.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                
                startService (loadIntent);
            }
            else
            {
                // A list that is not expandable is built right away from the resource arrays and
                // shown at once.
                playlist = new PlaylistExpander (this).
                    setPath ("Audio59865/playlist_456958_492409_59865").
                    	setTrackResources (this, 
                    			R.array.Audio59865_track_files, 
                    			R.array.Audio59865_track_titles,
						    	R.array.Audio59865_track_descriptions,
						    	R.array.Audio59865_track_types).
						    	setLoadMode (PlaylistLoadMode.AUTOMATIC).
                                setPlaylistMode (getPlaylistMode()).
                                setRepeatMode (getRepeatMode()).
                                setOwnerClassName (getClass().getName()).
                                build();

                refreshList (listView);
            }
        }
        else
        {
        	// While the manager is still busy, nothing new is requested. Only a fresh creation
        	// works out the flags again, because a re-created activity restored them from the
        	// bundle. If an expansion is running, the progress indicator is shown.
        	if (state == null)
        	{
        		playlistIsExpandable = Playlist.isExpandable (this, 
            			R.array.Audio59865_track_types, 
                        R.array.Audio59865_track_files);
        		
        		needRefreshAction = playlistIsExpandable;
        	}
        	
        	if (Audio59865_PlaylistManager.isExpanding (this))
        		showProgress();
        }

        // The hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);

        LifecycleHelper.init();
        
        AdsHelper.setup (this);
        
        Display display = ( (WindowManager)getSystemService (Context.WINDOW_SERVICE) ).
            getDefaultDisplay();
        
        if (display != null)
        	rotation = display.getRotation();
    }
    
    /** Creates a context (long-press) menu for this Activity. */
    @Override
	public void onCreateContextMenu (ContextMenu menu, View view, 
		ContextMenu.ContextMenuInfo menuInfo)
    {
		// Each item uses info.position as its id and a group id per action, and
		// onContextItemSelected reads both back. The track info item needs an item, and the
		// ringtone item needs telephony.
		super.onCreateContextMenu (menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int i = info.position + listOffset;
		Playlist currentPlaylist = playlist;
		AudioItem audioItem = null;

		// Without a valid playlist item, no items are added.
		
		if ( (currentPlaylist == null) || (currentPlaylist.isValidIndex (i) == false) )
		    return;
	    
		audioItem = currentPlaylist.getItem (i);
		
		if (audioItem != null)
		{
			menu.setHeaderTitle (audioItem.getTitle());
			menu.add (6, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else
			menu.setHeaderTitle (R.string.audio_context_menu_title);
		
		if ( (ringtoneEnabled) && (isPhoneAvailable()) )
			menu.add (1, info.position, 0, 
					R.string.audio_context_menu_ringtone);

		if (notificationEnabled)
			menu.add (2, info.position, 0, 
					R.string.audio_context_menu_notification_sound);

		if (alarmEnabled)
			menu.add (3, info.position, 0, 
					R.string.audio_context_menu_alarm_sound);

		if (shareEnabled)
			menu.add (4, info.position, 0, 
					R.string.audio_context_menu_share);

		// The cache items (groups 11 to 19) are offered for a remote file only.
		if ( (audioItem != null) && (audioItem.isDownloadable()) )
			ActivityUtils.addCacheMenuItems (menu, info.position);
    }

    /** Creates the error, track info and "Please Wait" dialogs. */
	@Override
    protected Dialog onCreateDialog (int id)
	{
	    Dialog dialog;

	    // Dialog 0 comes from DialogFactory. Dialog 2 shows track info in an inflated view that
	    // onPrepareDialog fills. Dialog 3 is an indeterminate Please Wait whose cancellation goes
	    // to CancelLoadingListener59865.
	    switch (id)
	    {
	        case 0:
	            dialog = DialogFactory.createDialog (this);
	            break;
	            
	        case 2:
	            LayoutInflater factory = LayoutInflater.from (this);
	            
				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
				// its child views.
				trackInfoView = factory.inflate (R.layout.audio_track_info, null);
	            
	            dialog = new AlertDialog.Builder (this).
               		setTitle (R.string.track_info_dialog_title).
               		setView (trackInfoView).
               		setPositiveButton (android.R.string.ok, new DismissOnClickListener59865(this)).
               		setOnCancelListener (new DismissOnCancelListener59865(this)).
               		create();
	            
	            break;
	            
	        case 3:
	        	
	            ProgressDialog progressDialog = new ProgressDialog (this);

	            dialog = progressDialog;

	            progressDialog.setMessage (getString (R.string.getting_track_info));
	            progressDialog.setIndeterminate (true);
	            progressDialog.setOnCancelListener (new CancelLoadingListener59865(this));

	            break;

	        default:
	            dialog = super.onCreateDialog (id);
	            break;
	    }
	    
	    return dialog;
	}

    /** Creates the options menu. */
	@Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
		MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate (R.menu.audio_list_options_menu, menu);

        // The share provider gets its intent when the menu is created, so the intent carries the
        // track text of that moment.
        if (shareMenuEnabled)
        {
        	MenuItem shareItem = menu.findItem (R.id.share);
        	
        	if (shareItem != null)
        	{
        		ShareActionProvider shareActionProvider = 
        			(ShareActionProvider)shareItem.getActionProvider();
        		
        		if (shareActionProvider != null)
        		{
            		shareActionProvider.setShareHistoryFileName ("share_history.xml");
            		shareActionProvider.setShareIntent (createShareIntent());
        		}
        	}
        }
        else
        	menu.removeItem (R.id.share);
        
        ActivityUtils.addCommonMenuItems (inflater, menu);

        // The refresh item exists only when a refresh action is needed. A progress request made
        // before the menu existed is replayed here.
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem (R.id.refresh);
            
	        if (progressRunning)
	        	showProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem (R.id.refresh);
        }
        
        return super.onCreateOptionsMenu (menu);
    }
    
	@Override
    protected void onDestroy()
    {
		// Unbinding is left to onStop. Here the blink timer stops, any info task is cancelled, the
		// service reference is dropped and the background image's drawables are released.
		LifecycleHelper.onDestroy (this);
    	super.onDestroy();
    	blinkTimer.stop();

        AudioService service = audioService;
    	
	    if (trackInfoTask != null)
	    {
	        trackInfoTask.cancel (true);
	        trackInfoTask = null;
	    }
	    
	    pendingTrackInfoItem = null;
	    
	    audioService = null;
	    
        if (backgroundImage != null)
        {
        	backgroundImage.setImageDrawable (null);
			backgroundImage.setBackgroundDrawable (null);
        	backgroundImage = null;
        }
    }

	@Override
    protected void onListItemClick (ListView listView, View view, int position, 
    		long id)
    {
		int realPosition = listOffset + position;
		
    	if (realPosition >= 0)
    	{
    		playTrack (realPosition);
			Analytics.trackEvent ("Audio", "Play", "Audio59865");
    	}
        
        super.onListItemClick (listView, view, position, id);
    }

	@Override
    public boolean onOptionsItemSelected (MenuItem menuItem)
    {
        boolean handled = false;
        
        // The shuffle items leave handled false, so after the mode is set the item still goes on
        // to ActivityUtils.handleMenuItem and the superclass. The repeat items act only when a
        // playlist exists.
        switch (menuItem.getItemId())
        {
            case R.id.stop: 
            
                if (audioService != null)
                {
                    Intent startService = new Intent (audioService.getStopAction(), 
                    		null, this, audioService.getClass());
                    
                    startService (startService);
                }

                handled = true;
                break;

            case R.id.shuffle_mode_on: 
            	
            	setPlaylistMode (PlaylistMode.SHUFFLE, null);
            	break;

            case R.id.shuffle_mode_off: 
            	
            	setPlaylistMode (PlaylistMode.SEQUENTIAL, null);
            	break;

            case R.id.repeat_mode_off: 
            	if (playlist != null)
            	{
                	setRepeatMode (RepeatMode.OFF, null);
        	        
        	        handled = true;
            	}
        	    
            	break;

            case R.id.repeat_mode_single: 
            	if (playlist != null)
            	{
            		setRepeatMode (RepeatMode.ONE_TRACK, null);
        	        
        	        handled = true;
            	}
        	    
            	break;

            case R.id.repeat_mode_all: 
            	if (playlist != null)
            	{
                	setRepeatMode (RepeatMode.ALL_TRACKS, null);
        	        
        	        handled = true;
            	}
        	    
            	break;

        	case R.id.goto_current_track:
        		if (playlist != null)
        		{
        			AudioService service = audioService;
        		}

        		Toast.makeText (this, R.string.no_current_track, 
        				Toast.LENGTH_LONG).show();

        		handled = true;
        		break;
    	        
            case R.id.refresh:
            
                // The scroll position is saved before expansion, so refreshList can restore it
                // when the expanded list arrives.
                savePlaybackState();
				expandPlaylist();
		        
		        handled = true;
				
				Analytics.trackEvent ("Audio", "Refresh", "Audio59865");
				Analytics.logEvent ("Audio", "Refresh", null);
			
			break;

            case R.id.share:

                startActivity (createShareIntent());

                handled = true;
                break;
			
            default: break;
        }
        
        return (handled || ActivityUtils.handleMenuItem (this, menuItem) ||
        		super.onOptionsItemSelected (menuItem));
    }
	
	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause (this);
		super.onPause();

        // The scroll position and the playlist's state are written on every pause.
        savePlaybackState();
        
        retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog (int id, Dialog dialog) 
	{
	    super.onPrepareDialog (id, dialog);
	 
	    if (id == 2)
	    {
	        // Artist, album, year, shoutcast and description each have a heading, a rule line and
	        // a text view. All three are shown together when the value is non-empty and hidden
	        // together otherwise. An empty title shows the no-title text instead.
	        if ( (showingTrackInfo) && (trackInfoView != null) )
	        {
		        TextView trackInfoTitleText = 
		        	(TextView)trackInfoView.findViewById (R.id.title_text);
		
		        if (trackInfoTitleText != null)
		        {
			        if ( (trackInfoTitle != null) && (trackInfoTitle.length() > 0) )
			            trackInfoTitleText.setText (trackInfoTitle);
			        else
			        	trackInfoTitleText.setText (getString (R.string.track_has_no_title));
		        }
		
		        View trackInfoArtistHeading = 
		        	trackInfoView.findViewById (R.id.artist_heading);
		        
		        View trackInfoArtistLine = 
		        	trackInfoView.findViewById (R.id.artist_line);
		        
	            TextView trackInfoArtistText = 
	            	(TextView)trackInfoView.findViewById (R.id.artist_text);
	
	            if ( (trackInfoArtist != null) && (trackInfoArtist.length() > 0) )
	            {
	                if (trackInfoArtistHeading != null)
	                    trackInfoArtistHeading.setVisibility (View.VISIBLE);

	                if (trackInfoArtistLine != null)
	                	trackInfoArtistLine.setVisibility (View.VISIBLE);

	                if (trackInfoArtistText != null)
	                {
		            	trackInfoArtistText.setText (trackInfoArtist);
		            	trackInfoArtistText.setVisibility (View.VISIBLE);
	                }
	            }
	            else
	            {
	                if (trackInfoArtistHeading != null)
	                    trackInfoArtistHeading.setVisibility (View.GONE);

	                if (trackInfoArtistLine != null)
	                	trackInfoArtistLine.setVisibility (View.GONE);

	                if (trackInfoArtistText != null)
	                    trackInfoArtistText.setVisibility (View.GONE);
	            }

		        View trackInfoAlbumHeading = 
		        	trackInfoView.findViewById (R.id.album_heading);
		        
		        View trackInfoAlbumLine = 
		        	trackInfoView.findViewById (R.id.album_line);
		        
	            TextView trackInfoAlbumText = 
	            	(TextView)trackInfoView.findViewById (R.id.album_text);
	            
	            if ( (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0) )
	            {
	                if (trackInfoAlbumHeading != null)
	                    trackInfoAlbumHeading.setVisibility (View.VISIBLE);

	                if (trackInfoAlbumLine != null)
	                    trackInfoAlbumLine.setVisibility (View.VISIBLE);

	                if (trackInfoAlbumText != null)
	                {
		            	trackInfoAlbumText.setText (trackInfoAlbum);
		            	trackInfoAlbumText.setVisibility (View.VISIBLE);
	                }
	            }
	            else
	            {
	                if (trackInfoAlbumHeading != null)
	                    trackInfoAlbumHeading.setVisibility (View.GONE);

	                if (trackInfoAlbumLine != null)
	                    trackInfoAlbumLine.setVisibility (View.GONE);

	                if (trackInfoAlbumText != null)
	                    trackInfoAlbumText.setVisibility (View.GONE);
	            }

		        View trackInfoYearHeading = 
		        	trackInfoView.findViewById (R.id.year_heading);
		        
		        View trackInfoYearLine = 
		        	trackInfoView.findViewById (R.id.year_line);
		        
	            TextView trackInfoYearText = 
	            	(TextView)trackInfoView.findViewById (R.id.year_text);
	            
	            if ( (trackInfoYear != null) && (trackInfoYear.length() > 0) )
	            {
	                if (trackInfoYearHeading != null)
	                    trackInfoYearHeading.setVisibility (View.VISIBLE);

	                if (trackInfoYearLine != null)
	                    trackInfoYearLine.setVisibility (View.VISIBLE);

	                if (trackInfoYearText != null)
	                {
		            	trackInfoYearText.setText (trackInfoYear);
		            	trackInfoYearText.setVisibility (View.VISIBLE);
	                }
	            }
	            else
	            {
	                if (trackInfoYearHeading != null)
	                	trackInfoYearHeading.setVisibility (View.GONE);

	                if (trackInfoYearLine != null)
	                	trackInfoYearLine.setVisibility (View.GONE);

	                if (trackInfoYearText != null)
	                    trackInfoYearText.setVisibility (View.GONE);
	            }

		        View trackInfoShoutcastHeading = 
		        	trackInfoView.findViewById (R.id.shoutcast_heading);
		        
		        View trackInfoShoutcastLine = 
		        	trackInfoView.findViewById (R.id.shoutcast_line);
		        
	            TextView trackInfoShoutcastText = 
	            	(TextView)trackInfoView.findViewById (R.id.shoutcast_text);
	            
	            if ( (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0) )
	            {
	                if (trackInfoShoutcastHeading != null)
	                	trackInfoShoutcastHeading.setVisibility (View.VISIBLE);

	                if (trackInfoShoutcastLine != null)
	                	trackInfoShoutcastLine.setVisibility (View.VISIBLE);

	                if (trackInfoShoutcastText != null)
	                {
		            	trackInfoShoutcastText.setText (trackInfoShoutcast);
		            	trackInfoShoutcastText.setVisibility (View.VISIBLE);
	                }
	            }
	            else
	            {
	                if (trackInfoShoutcastHeading != null)
	                	trackInfoShoutcastHeading.setVisibility (View.GONE);

	                if (trackInfoShoutcastLine != null)
	                	trackInfoShoutcastLine.setVisibility (View.GONE);

	                if (trackInfoShoutcastText != null)
	                	trackInfoShoutcastText.setVisibility (View.GONE);
	            }

		        View trackInfoDescriptionHeading = 
		        	trackInfoView.findViewById (R.id.description_heading);
		        
		        View trackInfoDescriptionLine = 
		        	trackInfoView.findViewById (R.id.description_line);
		        
	            TextView trackInfoDescriptionText =
	                (TextView)trackInfoView.findViewById (R.id.description_text);
                
	            if ( (trackInfoDescription != null) && (trackInfoDescription.length() > 0) )
	            {
	                if (trackInfoDescriptionHeading != null)
	                    trackInfoDescriptionHeading.setVisibility (View.VISIBLE);

	                if (trackInfoDescriptionLine != null)
	                    trackInfoDescriptionLine.setVisibility (View.VISIBLE);

                    if (trackInfoDescriptionText != null)
                    {
		                trackInfoDescriptionText.setText (trackInfoDescription);
		                trackInfoDescriptionText.setVisibility (View.VISIBLE);

		                ScrollView trackInfoScrollView = 
		                	(ScrollView)trackInfoView.findViewById (R.id.scrollview);

		                if (trackInfoScrollView != null)
		                {
					        // The scroll to trackInfoScrollY is posted to the scroll view's queue
					        // rather than run now.
					        trackInfoScrollView.post (new ScrollToPositionRunnable59865 (this,
					        		trackInfoScrollView));
		                }
                    }
	            }
	            else
	            {
	                if (trackInfoDescriptionHeading != null)
	                    trackInfoDescriptionHeading.setVisibility (View.GONE);

	                if (trackInfoDescriptionLine != null)
	                    trackInfoDescriptionLine.setVisibility (View.GONE);

	                if (trackInfoDescriptionText != null)
	                    trackInfoDescriptionText.setVisibility (View.GONE);
	            }                    
	        }
	    }
	    else if (id == 3)
	    {
			// The fetch depends on the item. A live stream uses InfoFetchTask on its uri, a
			// packaged asset uses MetadataTask on an asset file descriptor, and any other item
			// uses RemoteInfoTask on its uri. Each task reports to its callback, and trackInfoTask
			// holds it so that onDestroy can cancel it.
			AudioItem currentPendingItem = pendingTrackInfoItem;

	    	if (currentPendingItem != null)
	    	{
	    		// Choose the appropriate load mechanism for track info.
	    		
	    		boolean isStream = currentPendingItem.getTrackType().isLiveStream();
	    		
	    		if (isStream)
	    		{
			    	pendingTrackInfoItem = currentPendingItem;
					StreamTrackInfoCallback trackInfoCallback = 
							new StreamTrackInfoCallback (this, currentPendingItem);
					
					InfoFetchTask streamInfoTask = new InfoFetchTask (trackInfoCallback);
					trackInfoTask = streamInfoTask; 
				    streamInfoTask.execute (currentPendingItem.getUri());
	    		}
	    		else
	    		{
			    	pendingTrackInfoItem = currentPendingItem;
					MetadataTrackInfoCallback trackInfoCallback = 
							new MetadataTrackInfoCallback (this, currentPendingItem);
					
					if (currentPendingItem.isAsset())
					{
						MetadataTask metadataTask =
								new MetadataTask (trackInfoCallback);
						
						trackInfoTask = metadataTask; 
						
						try
						{
						    String uriToLoad = currentPendingItem.getUri();
						    
						    // Assets live under the playlist folder. Example: folder F and uri
						    // a.mp3 open F/a.mp3, while an empty or missing folder leaves the uri
						    // as it is.
						    String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
						    
						    if ( (playlistFolder != null) && 
						    	 ("".equals (playlistFolder) == false) )
						    {
						    	uriToLoad = playlistFolder + "/" + uriToLoad;
						    }
						    
						    AssetFileDescriptor afd = getAssets().openFd (uriToLoad);
	
						    metadataTask.execute (afd);
						}
						catch (IOException e)
						{
							// When the asset can't be opened, the task and the pending item are
							// cleared and a fallback runnable is posted for the item.
							e.printStackTrace();

					    	trackInfoTask = null;
					    	pendingTrackInfoItem = null;
					    	
					    	if (handler != null)
					    		handler.post (new TrackInfoFallbackRunnable59865 
					    				(this, currentPendingItem));
						}
					}
					else
					{
						RemoteInfoTask remoteTask =
								new RemoteInfoTask (trackInfoCallback);
						
						trackInfoTask = remoteTask; 
				        remoteTask.execute (currentPendingItem.getUri());
					}
	    		}
            }
	    	else
	    	{
		    	// With no pending item there is nothing to fetch, so a toast runnable is posted
		    	// and the error is logged.
		    	if (handler != null)
		    		handler.post (new TrackInfoToastRunnable59865 (this));
                
		    	Analytics.logEvent ("Audio", "Show Track Info", "Error (AudioItem null)");
	    	}
	    }
	    else if (id == 0)
	    {
	        DialogFactory.prepareDialog (dialog);
	    }
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		// Each time the menu opens, the submenu items that match the stored modes are checked. An
		// unknown repeat mode marks Off.
		MenuItem shuffleItem = menu.findItem (R.id.shuffle_mode);
		
		if (shuffleItem != null)
		{
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			
			if (shuffleSubMenu != null)
			{
				PlaylistMode mode = getPlaylistMode();
				MenuItem modeItem = null;
				
				if (mode == PlaylistMode.SEQUENTIAL)
					modeItem = shuffleSubMenu.findItem (R.id.shuffle_mode_off);
				else
					modeItem = shuffleSubMenu.findItem (R.id.shuffle_mode_on);
				
				if (modeItem != null)
					modeItem.setChecked (true);
			}
		}

		MenuItem repeatItem = menu.findItem (R.id.repeat_mode);

		if (repeatItem != null)
		{
			SubMenu repeatSubMenu = repeatItem.getSubMenu();

			if (repeatSubMenu != null)
			{
				RepeatMode mode = getRepeatMode();

				int itemId = R.id.repeat_mode_off;

				switch (mode)
				{
					case OFF: itemId = R.id.repeat_mode_off; break;
					case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
					default: itemId = R.id.repeat_mode_off; break;
				}
				
				MenuItem modeItem = repeatSubMenu.findItem (itemId);

				if (modeItem != null)
					modeItem.setChecked (true);
			}
		}

		return super.onPrepareOptionsMenu (menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistIsExpandable)
	        LifecycleHelper.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState (Bundle state)
	{
		super.onRestoreInstanceState (state);
		
        // Restore the previously-saved state of the list's scroll position.
        
		listState = state.getParcelable ("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The list position from the bundle is applied once and then dropped, so later resumes
		// keep the current scroll.
		if (listState != null)
		{
        	getListView().onRestoreInstanceState (listState);

        	listState = null;
		}
		
		LifecycleHelper.onResume (this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState)
    {
		super.onSaveInstanceState (outState);

        // listState is also kept in the field, so onResume reapplies it even when
        // onRestoreInstanceState is not called.
        outState.putParcelable ("listState", listState = getListView().
            onSaveInstanceState());

        if (pendingTrackInfoItem != null)
            outState.putParcelable ("GettingTrackInfo", pendingTrackInfoItem);

        outState.putBoolean ("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while the dialog is showing.
        if ( (showingTrackInfo) && (trackInfoView != null) )
        {
	        View scrollView = trackInfoView.findViewById (R.id.scrollview);
	        
	        if (scrollView != null)
	        {
	            trackInfoScrollY = scrollView.getScrollY();
	
	            outState.putInt ("TrackInfoScrollY", trackInfoScrollY);
	        }
        }
       	
        outState.putString ("TrackInfoTitle", trackInfoTitle);
        outState.putString ("TrackInfoAlbum", trackInfoAlbum);
        outState.putString ("TrackInfoArtist", trackInfoArtist);
        outState.putString ("TrackInfoYear", trackInfoYear);
        outState.putString ("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString ("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean ("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean ("NeedRefreshAction", needRefreshAction);
        outState.putBoolean ("PlaylistIsExpandable", playlistIsExpandable);
        
        outState.putString ("StatusText", statusText);
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart (this);
		
		ActivityUtils.applyActionBarTheme (getSupportActionBar(), themeIndex);
		
		playerType = PodcastPreferences.getPlayerType (this);
		
        // Both services are bound once per start. The flags prevent a second bind while one is
        // pending or connected, and onStop resets them after unbinding.
        if ( (serviceConnected == false) && (bindingRequested == false) )
        {
            bindingRequested = true;
            
            Intent intent = new Intent ("com.prilezo.gujarati.audio.action.START",
            		null, this, AudioService.class);
            
            intent.putExtra ("com.prilezo.gujarati.extra.PLAYER_TYPE", 0);
            
            bindService (intent, playerConnection, BIND_AUTO_CREATE);
            bindService (new Intent (this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
		
		// Each receiver is created and registered only after onStop has cleared it, so a start
		// without a stop in between does not register it twice.
		if (audioServiceReceiver == null)
		{
	        IntentFilter filter = new IntentFilter ("com.prilezo.gujarati.broadcast.STATE_CHANGED");
	        
	        filter.addAction ("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction ("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
	        filter.addAction ("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
	        filter.addAction ("com.prilezo.gujarati.broadcast.ERROR");
	        filter.addCategory (Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Audio59865$AudioServiceReceiver (this);
	        
	        if (audioServiceReceiver != null)
	            registerReceiver (audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter setFilter =
				new IntentFilter ("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");

	        setFilter.addAction ("com.prilezo.gujarati.SetRingtoneService.ERROR");
	        setFilter.addCategory (Intent.CATEGORY_DEFAULT);
	        
	        setRingtoneReceiver = new Audio59865$SetRingtoneReceiver (this);
	        
	        if (setRingtoneReceiver != null)
	            registerReceiver (setRingtoneReceiver, setFilter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter loadFilter =
				new IntentFilter ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		
    		loadFilter.addAction ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		loadFilter.addAction ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		loadFilter.addAction ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		loadFilter.addAction ("com.prilezo.gujarati.Audio59865.PlaylistManager.broadcast.ERROR");
    		loadFilter.addCategory (Intent.CATEGORY_DEFAULT);
    		
    		playlistManagerReceiver = new Audio59865$PlaylistManagerReceiver (this);
    		
    		if (playlistManagerReceiver != null)
	    		registerReceiver (playlistManagerReceiver, loadFilter);
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter cacheFilter =
				new IntentFilter ("com.prilezo.gujarati.AudioCache.broadcast.DOWNLOADED");
			
			cacheFilter.addCategory (Intent.CATEGORY_DEFAULT);
			
			// This receiver gets the activity through its field, not through a constructor.
			audioCacheServiceReceiver = new Audio59865$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			
			registerReceiver (audioCacheServiceReceiver, cacheFilter);
		}
    	
		// The seek bar is refreshed now; until a service connects it stays disabled.
		updateSeekBar();
		
		Analytics.startSession (this, "Audio");
    }

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding it.
		if ( (playlistIsExpandable) && (Audio59865_PlaylistManager.isSavingOrExpanding(this) == false) )
			savePlaylist();
        	
		if (pendingLoad != null)
	    {
	        pendingLoad.cancel (true);
	        pendingLoad = null;
	    }
        
        // Both connections are unbound only once the connection exists, and both flags reset so
        // the next onStart binds again.
        if (serviceConnected)
        {
            unbindService (playerConnection);
            unbindService (cacheConnection);

            serviceConnected = false;
            bindingRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver (audioServiceReceiver);
            
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver (setRingtoneReceiver);
            
            setRingtoneReceiver = null;
        }
        
		if (playlistManagerReceiver != null)
		{
    		unregisterReceiver (playlistManagerReceiver);
    		
    		playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver (audioCacheServiceReceiver);
			
			audioCacheServiceReceiver = null;
		}
		
		// The cached views are cleared so the next start looks them up again, and hideProgress
		// drops any pending progress replay.
		trackTitleView = null;

        seekBar = null;

        hideProgress();
		
		LifecycleHelper.onStop (this);

		Analytics.endSession (this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
