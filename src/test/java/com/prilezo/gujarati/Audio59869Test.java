/*
 * Runs every shared AlbumScreenTest check against the Audio59869 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59869Test extends AlbumScreenTest<Audio59869>
{
   @Override
   protected Class<Audio59869> screenClass()
   {
      return Audio59869.class;
   }
}
