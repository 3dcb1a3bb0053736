package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of Audio59854, which has no options menu and no sound, share or cache items: opened from the start screen, with the real services and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio59854Test
{
   private AppHarness harness;
   private Audio59854 screen;
   private ListView list;

   @Before
   public void setUp() throws Exception
   {
      harness = new AppHarness();
      screen = harness.open(Audio59854.class);
      list = (ListView) screen.findViewById(android.R.id.list);
   }

   @After
   public void tearDown()
   {
      harness.close();
   }

   private int row(final TrackType type)
   {
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         if (((AudioItem) list.getAdapter().getItem(i)).getTrackType() == type)
         {
            return i;
         }
      }
      throw new AssertionError("no " + type + " row");
   }

   private void clickRow(final int position) throws Exception
   {
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      harness.settle();
   }

   private void chooseTrackInfo(final int position) throws Exception
   {
      final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, position));
      assertEquals(6, menu.getItem(0).getGroupId());
      screen.onContextItemSelected(menu.getItem(0));
      harness.settle();
   }

   private String text(final int id)
   {
      return ((TextView) screen.findViewById(id)).getText().toString();
   }

   @Test
   public void opensFromTheStartScreenAndListsItsTracksWithTheRemoteListExpanded()
   {
      final String[] titles = screen.getResources().getStringArray(R.array.Audio59854_track_titles);
      final List<String> shown = new ArrayList<String>();
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
      }
      assertEquals(Arrays.asList(titles[0], titles[1], titles[2], "remote01", "remote02"), shown);
   }

   @Test
   public void playsTheClickedTrackWithItsTitleAndMovingTimes() throws Exception
   {
      final int remote = row(TrackType.REMOTE_FILE);
      clickRow(remote);
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      assertEquals(remote, harness.audioService.getPlaylist().getCurrentIndex());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
      assertEquals(harness.audioService.getNowPlayingText(), text(R.id.track_title));
      assertEquals(AppHarness.TRACK_MILLIS, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
      assertEquals("1:00", text(R.id.time_total));

      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
      assertEquals("0:03", text(R.id.time_current));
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
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertEquals(View.INVISIBLE, time.getVisibility());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertEquals(View.VISIBLE, time.getVisibility());

      screen.findViewById(R.id.play).performClick();
      harness.settle();
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * PeriodicTimer.INTERVAL_MS));
      assertEquals(View.VISIBLE, time.getVisibility());
   }

   @Test
   public void seeksWhereTheSeekBarIsDragged() throws Exception
   {
      clickRow(row(TrackType.ASSET));
      final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
      seekBar.setProgress(30000);
      shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue("" + harness.audioService.getPosition(), harness.audioService.getPosition() >= 30000);
      assertEquals("0:30", text(R.id.time_current));
   }

   @Test
   public void showsTrackInfoForALocalTrackAndForTheLiveStream() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      final AudioItem item = (AudioItem) list.getAdapter().getItem(asset);
      final AssetFileDescriptor afd = screen.getAssets().openFd("Audio59854/playlist_456958_492409_59854/" + item.getUri());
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

      chooseTrackInfo(row(TrackType.LIVE_STREAM));
      dialog = ShadowDialog.getLatestDialog();
      final String details = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
      assertTrue(details, details.startsWith(screen.getString(R.string.metadata_status_online)));
      assertTrue(details, details.contains(screen.getString(R.string.metadata_bitrate, 128)));
   }

   @Test
   public void answersTrackInfoForARowNoLongerListedWithItsMessage() throws Exception
   {
      final MenuItem stale = new ContextMenuBuilder(screen).add(6, list.getAdapter().getCount(), 0, "stale");
      screen.onContextItemSelected(stale);
      harness.settle();
      assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }
}
