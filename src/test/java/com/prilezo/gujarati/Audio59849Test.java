/*
 * Runs the short album-screen checks on Audio59849 and replaces the list check with an exact
 * match.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59849Test extends ShortAlbumScreenTest<Audio59849>
{
   @Override
   protected Class<Audio59849> screenClass()
   {
      return Audio59849.class;
   }

   /** It has no playlist manager: it lists its arrays as they are. */
   @Override
   @Test
   public void opensFromTheStartScreenAndListsItsTracksWithTheRemoteListExpanded()
   {
      // The whole shown list must equal the titles array in order, so any added or missing row
      // fails.
      assertEquals(Arrays.asList(screen.getResources().getStringArray(R.array.Audio59849_track_titles)), titles());
   }
}
