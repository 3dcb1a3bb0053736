/*
 * Runs every shared AlbumScreenTest check against the Audio59873 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59873Test extends AlbumScreenTest<Audio59873>
{
   @Override
   protected Class<Audio59873> screenClass()
   {
      return Audio59873.class;
   }
}
