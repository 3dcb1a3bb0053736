/*
 * Runs the ShortAlbumScreenTest checks against the Audio59862 screen, which screenClass returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59862Test extends ShortAlbumScreenTest<Audio59862>
{
   @Override
   protected Class<Audio59862> screenClass()
   {
      return Audio59862.class;
   }
}
