/*
 * Runs the ShortAlbumScreenTest checks against the Audio59854 screen, which screenClass returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59854Test extends ShortAlbumScreenTest<Audio59854>
{
   @Override
   protected Class<Audio59854> screenClass()
   {
      return Audio59854.class;
   }
}
