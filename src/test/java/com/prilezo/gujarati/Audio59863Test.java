/*
 * Runs the ShortAlbumScreenTest checks against the Audio59863 screen, which screenClass returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59863Test extends ShortAlbumScreenTest<Audio59863>
{
   @Override
   protected Class<Audio59863> screenClass()
   {
      return Audio59863.class;
   }
}
