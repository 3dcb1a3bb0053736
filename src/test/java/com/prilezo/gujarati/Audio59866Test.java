/*
 * Runs every shared AlbumScreenTest check against the Audio59866 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59866Test extends AlbumScreenTest<Audio59866>
{
   @Override
   protected Class<Audio59866> screenClass()
   {
      return Audio59866.class;
   }
}
