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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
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
 * The jobs of Audio59870, which has fewer than the other album screens (no modes, sounds, sharing
 * or cache items): opened from the start screen, with the real services and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio59870Test
{
   private AppHarness harness;
   private Audio59870 screen;

   @Before
   public void setUp() throws Exception
   {
      harness = new AppHarness();
      screen = harness.open(Audio59870.class);
   }

   @After
   public void tearDown()
   {
      harness.close();
   }

   private ListView list()
   {
      return (ListView) screen.findViewById(android.R.id.list);
   }

   private int row(final TrackType type)
   {
      final ListAdapter rows = list().getAdapter();
      for (int i = 0; i < rows.getCount(); i++)
      {
         if (((AudioItem) rows.getItem(i)).getTrackType() == type)
         {
            return i;
         }
      }
      throw new AssertionError("no " + type + " row");
   }

   private String text(final int id)
   {
      return ((TextView) screen.findViewById(id)).getText().toString();
   }

   private void clickRow(final int position) throws Exception
   {
      list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
      harness.settle();
   }

   private void chooseTrackInfo(final int position) throws Exception
   {
      final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(list().getAdapter().getView(position, null, list()), position, position));
      final MenuItem item = menu.getItem(0);
      assertEquals(6, item.getGroupId());
      screen.onContextItemSelected(item);
      harness.settle();
   }

   @Test
   public void opensFromTheStartScreenAndListsItsTracksWithTheRemoteListExpanded()
   {
      final List<String> shown = new ArrayList<String>();
      for (int i = 0; i < list().getAdapter().getCount(); i++)
      {
         shown.add(((TextView) list().getAdapter().getView(i, null, list()).findViewById(android.R.id.text1)).getText().toString());
      }
      assertEquals(screen.getResources().getStringArray(R.array.Audio59870_track_titles)[0], shown.get(0));
      assertTrue(shown.contains("remote01"));
      assertTrue(shown.contains("remote02"));
   }

   @Test
   public void playsTheClickedTrackWithItsTitleAndMovingTimes() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      clickRow(asset);
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      assertEquals(asset, harness.audioService.getPlaylist().getCurrentIndex());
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
   }

   @Test
   public void seeksWhereTheSeekBarIsDragged() throws Exception
   {
      clickRow(row(TrackType.ASSET));
      final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
      shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 20000, true);
      harness.settle();
      assertTrue(harness.audioService.getPosition() >= 20000);
      assertEquals("0:20", text(R.id.time_current));
   }

   @Test
   public void showsTrackInfoForALocalTrackAndForTheLiveStream() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      final AudioItem item = (AudioItem) list().getAdapter().getItem(asset);
      final AssetFileDescriptor afd = screen.getAssets().openFd("Audio59870/playlist_456958_492409_59870/" + item.getUri());
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
               MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asha Patel");
      afd.close();
      chooseTrackInfo(asset);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals("Asha Patel", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
      assertEquals(item.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
      // Robolectric prepares a dialog only when it creates it; a device prepares it at each show.
      screen.removeDialog(2);

      chooseTrackInfo(row(TrackType.LIVE_STREAM));
      dialog = ShadowDialog.getLatestDialog();
      final String shoutcast = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
      assertTrue(shoutcast, shoutcast.startsWith(screen.getString(R.string.metadata_status_online)));
      assertTrue(shoutcast, shoutcast.contains(screen.getString(R.string.metadata_bitrate, 128)));
   }

   @Test
   public void answersTrackInfoForARowNoLongerListedWithItsMessage() throws Exception
   {
      final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      final int gone = list().getAdapter().getCount();
      screen.onContextItemSelected(menu.add(6, gone, 0, R.string.audio_context_menu_track_info));
      harness.settle();
      assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }
}
