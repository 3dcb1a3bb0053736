/*
 * Runs every shared AlbumScreenTest check against the Audio59872 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59872Test extends AlbumScreenTest<Audio59872>
{
   @Override
   protected Class<Audio59872> screenClass()
   {
      return Audio59872.class;
   }
}
