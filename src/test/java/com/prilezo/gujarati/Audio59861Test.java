/*
 * Runs every shared AlbumScreenTest check against the Audio59861 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59861Test extends AlbumScreenTest<Audio59861>
{
   @Override
   protected Class<Audio59861> screenClass()
   {
      return Audio59861.class;
   }
}
