/*
 * Runs the shared album-screen checks on Audio59860 and adds one for a cached copy removed by
 * something other than the app.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59860Test extends AlbumScreenTest<Audio59860>
{
   @Override
   protected Class<Audio59860> screenClass()
   {
      return Audio59860.class;
   }

   /** A saved copy deleted outside the app is found gone when the screen is opened again. */
   @Test
   public void marksASavedCopyDeletedOutsideTheAppNotDownloadedWhenOpenedAgain() throws Exception
   {
      final int remote = row(TrackType.REMOTE_FILE);
      final String uri = ((AudioItem) screen.getListAdapter().getItem(remote)).getUri();
      chooseContextItem(remote, 12);
      // delete returning true also proves the save really wrote the file at the cache service's
      // path.
      assertTrue(new File(harness.cacheService.getPath(uri)).delete());
      // The first screen is torn down before the second open, and harness.cacheService is the same
      // instance for both, so the last check reads what the reopened screen's load left.
      harness.screenController.pause().stop().destroy();

      screen = harness.open(Audio59860.class);
      assertFalse(harness.cacheService.isDownloaded(uri));
   }
}
