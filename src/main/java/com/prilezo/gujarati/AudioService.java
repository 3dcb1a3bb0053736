/*
 * Plays one playlist item at a time through a single MediaPlayer that is released and rebuilt for
 * every track. Start intents and player callbacks move the state from Stopped through Preparing to
 * Playing or Paused and back to Stopped. Every change goes through setState, which copies it into
 * the shared playlist and broadcasts it. playCurrent is the one path that starts a track: it takes
 * the playlist's current item, resolves an asset inside the playlist folder or a remote uri
 * through the bound cache, and prepares asynchronously. Completion advances the playlist, while
 * load and player errors broadcast a message and stop.
 */
package com.prilezo.gujarati;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Service that plays the tracks of the playlist a screen hands it. Screens bind it for the getters
 * and drive it with play, pause, stop, next and previous intents; it reports what happens as
 * broadcasts. It keeps the playlist instance it is given and moves that playlist's current index
 * and playback state as playback goes on. Playback goes on after the screens unbind, because the
 * intents start the service.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * onStartCommand compares incoming actions with these, and screens obtain them through the
	 * getters below.
	 */
	private static final String ACTION_PLAY = "com.prilezo.gujarati.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.prilezo.gujarati.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.prilezo.gujarati.audio.action.STOP";
	private static final String ACTION_NEXT = "com.prilezo.gujarati.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.prilezo.gujarati.audio.action.PREVIOUS";

	/**
	 * Non-null whenever state is Playing or Paused, which is what lets the duration, position,
	 * seek, pause and resume calls use it unchecked.
	 */
	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * Set by playCurrent and cleared by stop. notifyPlaylistChanged and the resume path in play
	 * compare playlist items to it by uri.
	 */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean continuePlaying;
	/**
	 * Recomputed by every playCurrent. isStreaming hides the old value once stop has cleared
	 * currentItem.
	 */
	private boolean streaming;
	/**
	 * The audio cache, bound while this service lives: a remote file it holds plays from there.
	 */
	private AudioCacheService cacheService;
	/**
	 * cacheService stays null until this connects, so a track started before then reads its remote
	 * uri even when a cached copy exists.
	 */
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound once per service instance, and onDestroy unbinds the same connection.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * Handles the five player actions. Any other action, such as the screens' START bind action,
	 * is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = (intent!=null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			// A PLAY intent without the extra plays index 0.
			play(intent.getIntExtra("com.prilezo.gujarati.extra.TRACK_INDEX", 0));
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			// When advance returns false nothing changes, and the loaded track keeps going.
			if (playlist!=null && playlist.advance(AdvanceReason.MANUAL)) playCurrent();
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (playlist!=null && playlist.moveToPrevious()) playCurrent();
		}
		// Nothing is saved across a restart, so the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPrevAction() {
		return ACTION_PREVIOUS;
	}

	/**
	 * The playlist instance last handed over, or null. The screen, the service and the list adapter
	 * share it.
	 */
	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Keeps this instance. The track being played goes on; the next play, next or previous reads
	 * this playlist.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Re-reads the playlist without interrupting playback: when it holds the track being played as
	 * its current item, it takes the playback state.
	 */
	public void notifyPlaylistChanged() {
		// A stopped service has a null currentItem, so isSameTrack is false and the playlist keeps
		// its own state.
		if (playlist!=null && AudioItem.isSameTrack(playlist.getCurrentItem(), currentItem)) {
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * Sets the flag isStartRequested returns.
	 */
	public void setContinuePlaying(boolean continuePlaying) {
		this.continuePlaying = continuePlaying;
	}

	/**
	 * True when a screen should start playback on its first load (see setContinuePlaying).
	 */
	public boolean isStartRequested() {
		return continuePlaying;
	}

	/**
	 * Stopped with no current track.
	 */
	public boolean isIdle() {
		return state==PlaybackState.Stopped && currentItem==null;
	}

	/** Never null. */
	public PlaybackState getState() {
		return state;
	}

	/**
	 * The current item's title, or its uri when the title is empty. Empty with no current item.
	 */
	public String getNowPlayingText() {
		if (currentItem==null) return "";
		// Example: title "" and uri "01.mp3" give "01.mp3".
		return (currentItem.getTitle().length()!=0) ? currentItem.getTitle() : currentItem.getUri();
	}

	/** The item being prepared, played or paused, or null. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * True when a track is prepared, that is playing or paused. Duration, position and seeking
	 * need one.
	 */
	public boolean hasCurrentTrack() {
		return state==PlaybackState.Playing || state==PlaybackState.Paused;
	}

	/** In milliseconds; -1 without a current track. */
	public int getDuration() {
		return hasCurrentTrack() ? player.getDuration() : -1;
	}

	/** In milliseconds; -1 without a current track. */
	public int getPosition() {
		return hasCurrentTrack() ? player.getCurrentPosition() : -1;
	}

	/**
	 * Moves the current track to msec and broadcasts the position. Does nothing without a current
	 * track.
	 */
	public void seekTo(int msec) {
		if (!hasCurrentTrack()) return;
		// msec goes to the player as given, and the broadcast carries that requested value rather
		// than re-reading getPosition.
		player.seekTo(msec);
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.broadcast.POSITION_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage keeps this broadcast inside this app, and the other broadcasts below do the
		// same.
		intent.setPackage(getPackageName());
		intent.putExtra("com.prilezo.gujarati.extra.SEEK_POSITION", msec);
		sendBroadcast(intent);
	}

	public boolean isPlaying() {
		return state==PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state==PlaybackState.Paused;
	}

	/**
	 * True when the current track comes from the network: not an asset, nor a file in the cache.
	 */
	public boolean isStreaming() {
		return currentItem!=null && streaming;
	}

	/**
	 * The playlist's repeat mode, or the last one set while there was no playlist.
	 */
	public RepeatMode getRepeatMode() {
		return (playlist!=null) ? playlist.getRepeatMode() : repeatMode;
	}

	/**
	 * Also sets it on the playlist, whose advance follows it at the end of a track.
	 */
	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		// The field is kept too, so getRepeatMode still has a value when no playlist is set.
		// setPlaylist does not push it into a new playlist.
		if (playlist!=null) playlist.setRepeatMode(repeatMode);
	}

	/** The playlist's mode; SEQUENTIAL without a playlist. */
	public PlaylistMode getPlaylistMode() {
		return (playlist!=null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Resumes when index is the paused current track. Otherwise makes index the playlist's current
	 * index and plays it from the start. An index out of range plays the first track in play order.
	 */
	private void play(int index) {
		if (playlist==null) return;
		// Example: when paused on index 3, PLAY with 3 resumes where the track paused. PLAY with
		// 4, or PLAY with any index while not paused, loads the track from the start.
		if (state==PlaybackState.Paused && AudioItem.isSameTrack(playlist.getItem(index), currentItem)) {
			// Realigns the playlist's index with the resumed track before playback resumes.
			playlist.setCurrentIndex(index);
			player.start();
			setState(PlaybackState.Playing);
			return;
		}
		playlist.setCurrentIndex(index);
		// The playlist reports -1 when it did not take index. advance then picks the first track
		// in play order, and if it finds none, nothing plays and nothing changes.
		if (playlist.getCurrentIndex()==-1 && !playlist.advance(AdvanceReason.MANUAL)) return;
		playCurrent();
	}

	/**
	 * Starts the playlist's current item: TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and Preparing go
	 * out now, Playing once the player is prepared.
	 */
	private void playCurrent() {
		// Any previous player is released first, so only one player exists at a time.
		releasePlayer();
		currentItem = playlist.getCurrentItem();

		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.broadcast.TRACK_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);

		intent = new Intent();
		intent.setAction("com.prilezo.gujarati.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("com.prilezo.gujarati.extra.NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);

		// Preparing goes out while player is still null. hasCurrentTrack is false in this state,
		// so duration and position stay -1 until onPrepared.
		setState(PlaybackState.Preparing);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				// Asset names are relative to the playlist folder when there is one.
				String name = currentItem.getUri();
				String folder = playlist.getFolder();
				// Example: folder "lesson1" and uri "01.mp3" open asset "lesson1/01.mp3". A null
				// or empty folder leaves "01.mp3".
				if (folder!=null && folder.length()!=0) name = folder + "/" + name;
				AssetFileDescriptor afd = getAssets().openFd(name);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor is closed once setDataSource has taken it. streaming is false
				// because the asset is packaged with the app.
				afd.close();
				streaming = false;
			} else {
				// A remote file the cache holds plays from its copy; otherwise the file or live
				// stream is read from its URL.
				String uri = currentItem.getUri();
				String cached = (cacheService!=null && cacheService.isDownloaded(uri)) ? cacheService.getPath(uri) : null;
				// Example: the cache reports a path but the file is gone from disk, so streaming
				// is true and the uri is read from the network instead.
				streaming = cached==null || !new File(cached).exists();
				player.setDataSource(streaming ? uri : cached);
			}
			// Returns at once, and onPrepared or onError continues later through the listeners set
			// above.
			player.prepareAsync();
		} catch (IOException e) {
			// An IOException from openFd or setDataSource broadcasts ERROR and stops, and stop
			// also releases the half-built player.
			fail();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playing is set only after start, so hasCurrentTrack turns true together with a started
		// player.
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Goes on by the playlist's repeat and playlist modes, or stops at the end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// When advance returns false, playback ends with stop, which also calls stopSelf.
		if (playlist!=null && playlist.advance(AdvanceReason.AUTOMATIC)) {
			playCurrent();
		} else {
			stop();
		}
	}

	/**
	 * Returns true, so onCompletion is not called as well.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	private void pause() {
		// A pause while Preparing or Stopped is ignored, so the track still starts once it is
		// prepared.
		if (state!=PlaybackState.Playing) return;
		player.pause();
		setState(PlaybackState.Paused);
	}

	/**
	 * Releases the player and clears the current item. The playlist keeps its current index.
	 */
	private void stop() {
		releasePlayer();
		currentItem = null;
		setState(PlaybackState.Stopped);
		// stopSelf ends only the started state, and the service stays alive while screens are
		// still bound.
		stopSelf();
	}

	/**
	 * Broadcasts ERROR with a message about the current item, then stops.
	 */
	private void fail() {
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		// The message is built before stop, because stop clears currentItem and getNowPlayingText
		// would then be empty.
		intent.putExtra("com.prilezo.gujarati.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, getNowPlayingText()));
		sendBroadcast(intent);
		stop();
	}

	/**
	 * Sets the state on the service and the playlist, then broadcasts STATE_CHANGED with its name.
	 */
	private void setState(PlaybackState state) {
		this.state = state;
		// The playlist is updated before the broadcast, so a receiver that reads the playlist sees
		// the new state.
		if (playlist!=null) playlist.setPlaybackState(state);
		Intent intent = new Intent();
		intent.setAction("com.prilezo.gujarati.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("com.prilezo.gujarati.extra.STATE", state.name());
		sendBroadcast(intent);
	}

	private void releasePlayer() {
		if (player!=null) {
			player.release();
			// null marks that no player exists, which lets playCurrent and stop call this whether
			// or not one was made.
			player = null;
		}
	}
}
