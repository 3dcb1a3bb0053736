/*
 * Runs every shared AlbumScreenTest check against the Audio59858 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59858Test extends AlbumScreenTest<Audio59858>
{
   @Override
   protected Class<Audio59858> screenClass()
   {
      return Audio59858.class;
   }
}
