/*
 * Checks the model types without the service: that AudioItem keeps its fields through a Parcel,
 * how Playlist moves between rows by shuffle and repeat mode, and whether Playlist.isExpandable
 * finds a list entry among the track types. The playlist helper builds lists of asset items titled
 * T0, T1 and so on, so a title tells which row it is.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest
{
   private static Playlist playlist(final int size)
   {
      final List<AudioItem> items = new ArrayList<AudioItem>();
      for (int i = 0; i < size; i++)
      {
         // Row i is titled "T" + i, so a row's title names its index, for example T0 for row 0.
         items.add(new AudioItem("t" + i + ".wav", "T" + i, "", "", "", "", TrackType.ASSET));
      }
      return new Playlist("Album/list", "Album", items);
   }

   @Test
   public void anItemSurvivesAParcelRoundTrip()
   {
      final AudioItem item = new AudioItem("http://127.0.0.1/a.mp3", "A", "Artist", "Album", "1999", "About A", TrackType.REMOTE_FILE);
      final Parcel parcel = Parcel.obtain();
      item.writeToParcel(parcel, 0);
      // The read must start from the beginning, because writing left the position at the end.
      parcel.setDataPosition(0);
      final AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
      assertTrue(AudioItem.isSameTrack(item, copy));
      // Joining the five text fields with "|" checks them all in one assertion and shows which one
      // differs.
      assertEquals("Artist|Album|1999|About A|A", copy.getArtist() + "|" + copy.getAlbum() + "|" + copy.getYear() + "|" + copy.getDescription() + "|" + copy.getTitle());
      assertEquals(TrackType.REMOTE_FILE, copy.getTrackType());
      assertTrue(copy.isDownloadable());
   }

   @Test
   public void shuffleLeavesTheRowsAloneAndVisitsEveryTrackOnce()
   {
      final Playlist playlist = playlist(6);
      playlist.setCurrentIndex(2);
      playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
      // Shuffling keeps the row order (row 0 is still T0) and the current index, so it may change
      // only the order of visiting.
      playlist.shuffle();
      assertEquals("T0", playlist.getItem(0).getTitle());
      assertEquals(2, playlist.getCurrentIndex());
      final Set<Integer> visited = new HashSet<Integer>();
      visited.add(playlist.getCurrentIndex());
      // advance returns false once the shuffled order is used up; every index reached must be new
      // and all six must be reached, so the order visits each row once, starting from the current
      // one.
      while (playlist.advance(AdvanceReason.AUTOMATIC))
      {
         assertTrue(visited.add(playlist.getCurrentIndex()));
      }
      assertEquals(6, visited.size());
   }

   @Test
   public void nextAndPreviousFollowTheRepeatMode()
   {
      final Playlist playlist = playlist(2);
      playlist.setCurrentIndex(1);
      // From the last of two rows with the default mode, neither an automatic nor a manual advance
      // moves on.
      assertFalse(playlist.advance(AdvanceReason.AUTOMATIC));
      assertFalse(playlist.advance(AdvanceReason.MANUAL));

      playlist.setRepeatMode(RepeatMode.ONE_TRACK);
      // ONE_TRACK makes an automatic advance stay on row 1 and still return true.
      assertTrue(playlist.advance(AdvanceReason.AUTOMATIC));
      assertEquals(1, playlist.getCurrentIndex());

      playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
      assertTrue(playlist.advance(AdvanceReason.AUTOMATIC));
      assertEquals(0, playlist.getCurrentIndex());
      // Under ALL_TRACKS, going back from row 0 wraps to the last row, 1.
      assertTrue(playlist.moveToPrevious());
      assertEquals(1, playlist.getCurrentIndex());

      playlist.setRepeatMode(RepeatMode.OFF);
      playlist.setCurrentIndex(0);
      // Under OFF there is no row before 0, so moveToPrevious returns false and leaves the index
      // alone.
      assertFalse(playlist.moveToPrevious());
      assertEquals(0, playlist.getCurrentIndex());
   }

   @Test
   public void aListIsExpandableOnlyWithARemoteListEntry()
   {
      final Context app = RuntimeEnvironment.getApplication();
      assertTrue(Playlist.isExpandable(app, R.array.Audio59858_track_types, R.array.Audio59858_track_files));

      // These Resources answer every string array with three types, none of them "list", so no
      // entry can be expanded.
      final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration())
      {
         @Override
         public String[] getStringArray(final int id)
         {
            return new String[] {"asset", "stream", "file"};
         }
      };
      final Context fixed = new ContextWrapper(app)
      {
         @Override
         public Resources getResources()
         {
            return resources;
         }
      };
      // The second call uses the same array ids as the first, so the cached answer is cleared
      // before asking again.
      Playlist.resetCache();
      assertFalse(Playlist.isExpandable(fixed, R.array.Audio59858_track_types, R.array.Audio59858_track_files));
   }
}
