package com.prilezo.gujarati;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio59860Test extends AlbumScreenTest<Audio59860>
{
   @Override
   protected Class<Audio59860> screenClass()
   {
      return Audio59860.class;
   }
}
