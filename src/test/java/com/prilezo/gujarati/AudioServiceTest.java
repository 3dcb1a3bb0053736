/*
 * Drives AudioService through its start commands under Robolectric and checks the broadcasts it
 * sends and the state it leaves in the shared Playlist. setUp registers media info for both track
 * sources with ShadowMediaPlayer, binds the cache service, then builds the service and hands it
 * the playlist. Each test sends play or pause intents, runs the main looper so that preparation
 * and playback time can pass, and reads the broadcasts with events. events also clears them, so
 * each check sees only what happened since the previous call.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
   /**
    * ASSET is both the file opened under the playlist folder in setUp and the uri of the first
    * AudioItem, so the media info registered for it is found when the service opens that track.
    */
   private static final String ASSET = "track01.wav"; //$NON-NLS-1$
   /**
    * The loopback URL is never fetched; ShadowMediaPlayer answers it from the media info
    * registered in setUp.
    */
   private static final String URL = "http://127.0.0.1/2.mp3"; //$NON-NLS-1$
   /**
    * Every registered track lasts this long, so idling the looper for TRACK plays one track to its
    * end, and getDuration is compared with it.
    */
   private static final Duration TRACK = Duration.ofMillis(1000);

   private Application app;
   private AudioService service;
   private Playlist playlist;

   @Before
   public void setUp() throws IOException
   {
      app = RuntimeEnvironment.getApplication();
      // Each openFd gives a new descriptor object, so asset sources are told apart by their
      // place in the apk, as on a device.
      DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset); //$NON-NLS-1$
      // The asset is opened here only for its start offset and length, which, with the transform
      // above, form the key the shadow player matches when the service opens the same asset.
      AssetFileDescriptor afd = app.getAssets().openFd("Audio59858/playlist_456958_492409_59858/" + ASSET); //$NON-NLS-1$
      // A preparation delay of 0 lets preparing finish on the next run of the looper, which the
      // first test relies on.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
            new ShadowMediaPlayer.MediaInfo((int) TRACK.toMillis(), 0));
      // Closing is safe here because the data source key keeps only the offset, not the
      // descriptor.
      afd.close();
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo((int) TRACK.toMillis(), 0));

      // The folder must be the one ASSET was opened under above, and the second track has an empty
      // title, which pauseThenPlayResumesTheSameTrack relies on.
      playlist = new Playlist("Audio59858/playlist_456958_492409_59858", "Test", Arrays.asList( //$NON-NLS-1$ //$NON-NLS-2$
            new AudioItem(ASSET, "One", "", "", "", "", TrackType.ASSET), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            new AudioItem(URL, "", "", "", "", "", TrackType.REMOTE_FILE))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
      // Registered before the service is built, so any bind the service makes to AudioCacheService
      // with this intent receives that service's binder.
      ServiceBindings.bind(AudioCacheService.class, new Intent(app, AudioCacheService.class));
      service = Robolectric.buildService(AudioService.class).create().get();
      service.setPlaylist(playlist);
      service.notifyPlaylistChanged();
   }

   @Test
   public void playingAnAssetBroadcastsPreparingThenPlayingWithTheNowPlayingText()
   {
      // A play command broadcasts the track change, the now-playing text and Preparing at once,
      // before the looper has run.
      play(0);
      assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED One", "STATE_CHANGED Preparing"), events()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      // Running the looper lets the zero-delay preparation finish, which moves the service to
      // Playing.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(Collections.singletonList("STATE_CHANGED Playing"), events()); //$NON-NLS-1$
      assertEquals(0, playlist.getCurrentIndex());
      assertEquals(PlaybackState.Playing, playlist.getState());
      assertEquals(TRACK.toMillis(), service.getDuration());
   }

   @Test
   public void pauseThenPlayResumesTheSameTrack()
   {
      play(1);
      // Playing 300 ms of the 1000 ms track leaves a position above zero to pause at.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
      int pausedAt = service.getPosition();
      assertTrue(pausedAt > 0);
      // Another 300 ms pass while paused, and the position checked after resuming must still equal
      // pausedAt; the pause broadcasts are then discarded.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      events();

      // Playing the same index while paused resumes: only Playing is broadcast, with no track
      // change or Preparing.
      play(1);
      assertEquals(Collections.singletonList("STATE_CHANGED Playing"), events()); //$NON-NLS-1$
      assertEquals(pausedAt, service.getPosition());
      // The untitled track is shown by its uri.
      assertEquals(URL, service.getNowPlayingText());
   }

   @Test
   public void completionGoesOnByTheRepeatMode()
   {
      service.setRepeatMode(RepeatMode.ONE_TRACK);
      play(1);
      shadowOf(Looper.getMainLooper()).idle();
      events();
      // One track's length ends the track, and ONE_TRACK prepares and plays the same index again,
      // giving the full change sequence.
      shadowOf(Looper.getMainLooper()).idleFor(TRACK);
      assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED " + URL, "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), events()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      assertEquals(1, playlist.getCurrentIndex());

      // From the last track, ALL_TRACKS wraps to the first.
      service.setRepeatMode(RepeatMode.ALL_TRACKS);
      shadowOf(Looper.getMainLooper()).idleFor(TRACK);
      assertEquals(0, playlist.getCurrentIndex());
      assertTrue(service.isPlaying());

      // OFF goes on to the second and stops at its end.
      service.setRepeatMode(RepeatMode.OFF);
      shadowOf(Looper.getMainLooper()).idleFor(TRACK);
      assertEquals(1, playlist.getCurrentIndex());
      events();
      // The end of the last track under OFF broadcasts only Stopped and leaves the service idle.
      shadowOf(Looper.getMainLooper()).idleFor(TRACK);
      assertEquals(Collections.singletonList("STATE_CHANGED Stopped"), events()); //$NON-NLS-1$
      assertTrue(service.isIdle());
   }

   @Test
   public void anUnreadableTrackBroadcastsAnErrorThenStopped()
   {
      String bad = "http://127.0.0.1/missing.mp3"; //$NON-NLS-1$
      // ShadowMediaPlayer throws this IOException when the source is set, so preparing fails
      // inside the play command.
      ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("missing")); //$NON-NLS-1$
      service.setPlaylist(new Playlist("Bad", "Bad", Collections.singletonList( //$NON-NLS-1$ //$NON-NLS-2$
            new AudioItem(bad, "Gone", "", "", "", "", TrackType.REMOTE_FILE)))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

      play(0);
      // The failure comes right after Preparing in the same call, with an error message built from
      // the track title, and is followed by Stopped.
      assertEquals(Arrays.asList("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Gone", "STATE_CHANGED Preparing", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "ERROR Unable to play Gone", "STATE_CHANGED Stopped"), events()); //$NON-NLS-1$ //$NON-NLS-2$
   }

   private void play(int index)
   {
      Intent intent = new Intent(service.getPlayAction());
      // The index extra selects the playlist row to play.
      intent.putExtra("com.prilezo.gujarati.extra.TRACK_INDEX", index); //$NON-NLS-1$
      service.onStartCommand(intent, 0, 1);
   }

   /**
    * The broadcasts sent since the last call, as "ACTION extra".
    */
   private List<String> events()
   {
      List<String> events = new ArrayList<String>();
      for (Intent intent : shadowOf(app).getBroadcastIntents())
      {
         String event = intent.getAction().replace("com.prilezo.gujarati.broadcast.", ""); //$NON-NLS-1$ //$NON-NLS-2$
         // Extras are appended in this fixed order, so a broadcast with a state reads, for
         // example, "STATE_CHANGED Playing".
         for (String key : new String[] {"STATE", "NOW_PLAYING_TEXT", "ERROR_MESSAGE"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         {
            if (intent.hasExtra("com.prilezo.gujarati.extra." + key)) //$NON-NLS-1$
            {
               event += " " + intent.getStringExtra("com.prilezo.gujarati.extra." + key); //$NON-NLS-1$ //$NON-NLS-2$
            }
         }
         events.add(event);
      }
      // Clearing makes the next call return only later broadcasts; tests call events() alone to
      // discard a batch.
      shadowOf(app).clearBroadcastIntents();
      return events;
   }
}
