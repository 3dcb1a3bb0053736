/*
 * Runs the ShortAlbumScreenTest checks against the Audio59870 screen, which screenClass returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59870Test extends ShortAlbumScreenTest<Audio59870>
{
   @Override
   protected Class<Audio59870> screenClass()
   {
      return Audio59870.class;
   }
}
