/*
 * Runs every shared AlbumScreenTest check against the Audio59865 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59865Test extends AlbumScreenTest<Audio59865>
{
   @Override
   protected Class<Audio59865> screenClass()
   {
      return Audio59865.class;
   }
}
