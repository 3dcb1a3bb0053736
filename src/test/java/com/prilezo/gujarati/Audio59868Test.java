/*
 * Runs every shared AlbumScreenTest check against the Audio59868 screen, which screenClass
 * returns.
 */
package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59868Test extends AlbumScreenTest<Audio59868>
{
   @Override
   protected Class<Audio59868> screenClass()
   {
      return Audio59868.class;
   }
}
