/*
 * Runs every shared AlbumScreenTest check against the Audio59859 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59859Test extends AlbumScreenTest<Audio59859>
{
   @Override
   protected Class<Audio59859> screenClass()
   {
      return Audio59859.class;
   }
}
