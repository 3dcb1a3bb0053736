/*
 * Runs every shared AlbumScreenTest check against the Audio59864 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59864Test extends AlbumScreenTest<Audio59864>
{
   @Override
   protected Class<Audio59864> screenClass()
   {
      return Audio59864.class;
   }
}
