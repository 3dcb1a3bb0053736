/*
 * Shared Robolectric tests that run once for each concrete album screen. The subclass fixes the
 * activity type, and the inherited screen and harness fields give the started activity and the
 * app's audio service. Each test finds a row by its TrackType and clicks it or a control. It then
 * drains the main looper through harness.settle or idleFor, and checks the audio service state and
 * the screen's views. Timing checks advance the main looper's clock by fixed amounts instead of
 * sleeping, so the results do not depend on real time.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of an album screen that has no shuffle, repeat, menu or sound items (59849, 59854,
 * 59862, 59863, 59870). Each screen's test names its class.
 */
public abstract class ShortAlbumScreenTest<T extends Activity> extends ScreenTest<T>
{
   /** Track info is the screen's first context item. */
   private void chooseTrackInfo(final int position) throws Exception
   {
      // Asserting group 6 first makes a changed menu order fail here, rather than silently
      // selecting some other item. settle then lets the dialog appear.
      final ContextMenuBuilder menu = contextMenu(position);
      assertEquals(6, menu.getItem(0).getGroupId());
      screen.onContextItemSelected(menu.getItem(0));
      harness.settle();
   }

   @Test
   public void opensFromTheStartScreenAndListsItsTracksWithTheRemoteListExpanded()
   {
      // The expected local titles come from a string array named after the screen class: a class X
      // reads X_track_titles. Only its first three entries are expected, followed by the two
      // remote rows.
      final String[] titles = screen.getResources().getStringArray(screen.getResources().getIdentifier(
               screenClass().getSimpleName() + "_track_titles", "array", screen.getPackageName()));
      assertEquals(Arrays.asList(titles[0], titles[1], titles[2], "remote01", "remote02"), titles());
   }

   @Test
   public void playsTheClickedTrackWithItsTitleAndMovingTimes() throws Exception
   {
      // The test expects the playlist index to equal the row's list position, so list and playlist
      // must share one order.
      final int remote = row(TrackType.REMOTE_FILE);
      clickRow(remote);
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      assertEquals(remote, harness.audioService.getPlaylist().getCurrentIndex());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
      assertEquals(harness.audioService.getNowPlayingText(), text(R.id.track_title));
      assertEquals("1:00", text(R.id.time_total));
      assertEquals(AppHarness.TRACK_MILLIS, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());

      // Advancing 3.1 s rather than exactly 3 s lets an update tick land after the third second,
      // so the label reads 0:03 and progress is at least 3000 ms.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
      assertEquals("0:03", text(R.id.time_current));
      assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 3000);
   }

   @Test
   public void pausesAndTheTimeBlinks() throws Exception
   {
      clickRow(row(TrackType.ASSET));
      screen.findViewById(R.id.pause).performClick();
      harness.settle();
      assertEquals(PlaybackState.Paused, harness.audioService.getState());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

      final View time = screen.findViewById(R.id.time_current);
      // While paused, one PeriodicTimer interval hides the current time and the next shows it
      // again. After resuming, a further tick leaves it visible, so the blinking stops once
      // playback restarts.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertEquals(View.INVISIBLE, time.getVisibility());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertEquals(View.VISIBLE, time.getVisibility());

      screen.findViewById(R.id.play).performClick();
      harness.settle();
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertEquals(View.VISIBLE, time.getVisibility());
   }

   @Test
   public void stopsAndSkipsToTheNeighbouringTracksAndShowsNoShuffleOrRepeat() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      clickRow(asset);
      // next and prev each move one row from the asset row, so every subclass's list needs a row
      // after its asset track.
      click(R.id.next);
      assertEquals(asset + 1, harness.audioService.getPlaylist().getCurrentIndex());
      click(R.id.prev);
      assertEquals(asset, harness.audioService.getPlaylist().getCurrentIndex());
      click(R.id.stop);
      assertEquals(PlaybackState.Stopped, harness.audioService.getState());
      assertEquals(View.GONE, screen.findViewById(R.id.indicator_shuffle_box).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.indicator_repeat_box).getVisibility());
   }

   @Test
   public void seeksWhereTheUserDragsTheBar() throws Exception
   {
      clickRow(row(TrackType.ASSET));
      final SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
      // setProgress reports fromUser as false, so the test calls the listener again with true, as
      // a drag would. 30000 ms then shows as 0:30, and the bar keeps that value.
      bar.setProgress(30000);
      shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
      harness.settle();
      assertEquals(30000, harness.audioService.getPosition());
      assertEquals("0:30", text(R.id.time_current));
      assertEquals(30000, bar.getProgress());
   }

   @Test
   public void showsTrackInfoForALocalTrackAndForTheLiveStream() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      final AudioItem item = (AudioItem) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(asset);
      final String album = screenClass().getSimpleName();
      // The asset path is the album folder, then playlist_456958_492409_ plus the class name from
      // its sixth character, then the item's URI. The artist is registered against this exact
      // descriptor range so the retriever finds it for that file.
      final AssetFileDescriptor afd = screen.getAssets().openFd(album + "/playlist_456958_492409_" + album.substring(5) + "/" + item.getUri());
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
               MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asha Patel");
      afd.close();
      chooseTrackInfo(asset);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals("Asha Patel", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
      assertEquals(item.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
      assertEquals(item.getDescription(), ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
      // Robolectric prepares a dialog only when it creates it; a device prepares it at each show.
      screen.removeDialog(2);

      // The live-stream row fills the shoutcast field. It is expected to start with the online
      // status and include the bitrate text for 128.
      chooseTrackInfo(row(TrackType.LIVE_STREAM));
      dialog = ShadowDialog.getLatestDialog();
      final String shoutcast = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
      assertTrue(shoutcast, shoutcast.startsWith(screen.getString(R.string.metadata_status_online)));
      assertTrue(shoutcast, shoutcast.contains(screen.getString(R.string.metadata_bitrate, 128)));
   }

   @Test
   public void answersTrackInfoForARowNoLongerListedWithItsMessage() throws Exception
   {
      // A context item left from a longer list names a row the playlist no longer has.
      final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      // The item id equals the adapter's count, one past the last row, so the screen must answer
      // with the unable_to_get_track_info toast.
      screen.onContextItemSelected(menu.add(6, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount(), 0, R.string.audio_context_menu_track_info));
      harness.settle();
      assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }
}
