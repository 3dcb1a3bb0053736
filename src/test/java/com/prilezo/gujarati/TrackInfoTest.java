/*
 * Runs InfoFetchTask against a local AudioStandInServer and checks the StreamInfo it returns. A
 * running server with one listener and one audio file reports its counts, bitrate and title. A
 * stopped server yields the shared StreamInfo.empty() instance.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prilezo.gujarati.stubs.AudioStandInServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest
{
   private static StreamInfo fetch(final String streamUrl) throws InterruptedException
   {
      final StreamInfo[] result = new StreamInfo[1];
      new InfoFetchTask(info -> result[0] = info).execute(streamUrl);
      // Polls up to 200 × 25 ms = 5 s, draining the main looper each time so the task's callback
      // can run. It returns null if the callback never runs.
      for (int i = 0; i < 200 && result[0] == null; i++)
      {
         Thread.sleep(25);
         shadowOf(Looper.getMainLooper()).idle();
      }
      return result[0];
   }

   @Test
   public void aLiveStreamGivesItsListenersAndBitrate() throws Exception
   {
      final Path folder = Files.createTempDirectory("audio");
      Files.write(folder.resolve("Evening Raga.mp3"), new byte[4096]);
      final AudioStandInServer server = new AudioStandInServer(folder, 0).start();
      try (InputStream listener = new URL(server.getBaseUrl() + "/stream").openStream())
      {
         // Reading some bytes ensures the server has counted this connection as a listener before
         // the status page is fetched, so CURRENT is 1.
         listener.read(new byte[16]);
         final StreamInfo info = fetch(server.getBaseUrl() + "/stream");
         assertEquals(1, info.getCurrentListeners());
         assertEquals(1, info.getStatus());
         assertEquals(128, info.getBitrate());
         assertEquals("Evening Raga", info.getSongTitle());
      }
      finally
      {
         server.stop();
      }
   }

   @Test
   public void anUnreachableStreamGivesTheEmptyInfo() throws Exception
   {
      final AudioStandInServer server = new AudioStandInServer(Files.createTempDirectory("audio"), 0).start();
      final String url = server.getBaseUrl() + "/stream";
      // Once the server is stopped, the fetch to the saved URL fails, and the task must return the
      // very same empty instance.
      server.stop();
      assertSame(StreamInfo.empty(), fetch(url));
   }
}
