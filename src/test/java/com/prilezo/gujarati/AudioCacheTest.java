/*
 * Tests AudioCacheService against a local HTTP server with no screen involved. The service is
 * created directly, and each service it starts (a downloader, a map loader or a saver) is run by
 * hand with runNextStartedService, so the test sets the order. It covers a download whose cache
 * map survives switching map files, failed and non-audio replies, cancelling a download
 * mid-transfer, and deleting a saved file.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest
{
   /**
    * The body each audio route sends; saved files are compared against these bytes.
    */
   private static final byte[] AUDIO = "ID3 not really an mp3".getBytes();

   /**
    * slowStarted opens once /slow.mp3 has sent its first part, and slowRelease lets that handler
    * send the rest.
    */
   private final CountDownLatch slowStarted = new CountDownLatch(1);
   private final CountDownLatch slowRelease = new CountDownLatch(1);
   private HttpServer server;
   private String base;
   private Application app;
   private AudioCacheService service;

   @Before
   public void setUp() throws Exception
   {
      // Port 0 asks for any free port; base is built from the port actually bound.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/a.mp3", x -> {
         x.getResponseHeaders().set("Content-Type", "audio/mpeg");
         x.sendResponseHeaders(200, AUDIO.length);
         x.getResponseBody().write(AUDIO);
         x.close();
      });
      // The same bytes as /a.mp3 but with an HTML content type, so a rejection here can come only
      // from the type.
      server.createContext("/page.mp3", x -> {
         x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
         x.sendResponseHeaders(200, AUDIO.length);
         x.getResponseBody().write(AUDIO);
         x.close();
      });
      server.createContext("/missing.mp3", x -> {
         // 404 with length -1 sends no body at all.
         x.sendResponseHeaders(404, -1);
         x.close();
      });
      // Sends a first part, then waits for the test before sending the rest.
      server.createContext("/slow.mp3", x -> {
         x.getResponseHeaders().set("Content-Type", "audio/mpeg");
         // A length of 0 makes the reply chunked, so the client can't know its size and keeps
         // reading until the close.
         x.sendResponseHeaders(200, 0);
         final OutputStream body = x.getResponseBody();
         body.write(AUDIO);
         body.flush();
         slowStarted.countDown();
         try
         {
            // Waits at most 5 s, so the handler ends even when a test never releases it.
            slowRelease.await(5, TimeUnit.SECONDS);
            body.write(AUDIO);
         }
         catch (Exception e)
         {
            // the client has gone
         }
         x.close();
      });
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      app = RuntimeEnvironment.getApplication();
      // The service is created but not bound, and the tests call its methods directly.
      service = Robolectric.buildService(AudioCacheService.class).create().get();
   }

   @After
   public void tearDown()
   {
      server.stop(0);
   }

   /** Runs the next service the app started (a downloader, loader or saver) and delivers its broadcasts. */
   private void runNextStartedService() throws Exception
   {
      // Takes the oldest started intent; when nothing was started it is null and the next line
      // fails.
      final Intent intent = shadowOf(app).getNextStartedService();
      @SuppressWarnings("unchecked")
      final Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
      final IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(type, intent).create();
      // onHandleIntent is protected, so it is called on the test thread by reflection; destroy
      // then ends the service, and idling the main looper delivers any broadcasts it sent.
      final Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
      onHandleIntent.setAccessible(true);
      onHandleIntent.invoke(controller.get(), intent);
      controller.destroy();
      shadowOf(Looper.getMainLooper()).idle();
   }

   private void idleUntil(final BooleanSupplier done) throws Exception
   {
      // Polls for up to 200 × 25 ms, about 5 s, and returns silently on timeout, leaving the
      // asserts after it to fail.
      for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
      {
         Thread.sleep(25);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   @Test
   public void downloadPutsTheFileInTheCacheAndTheMapSurvivesSaveAndLoad() throws Exception
   {
      final String uri = base + "/a.mp3";
      // Asking for a map file starts the loader; no such file has been saved yet, so the map
      // starts empty.
      service.requestLoad("Audio59858_cache.dat");
      runNextStartedService(); // loader: no file yet, so an empty map

      // startDownload reports true, and the entry reads QUEUED until the downloader runs.
      assertTrue(service.startDownload(uri, false, false));
      assertEquals(CacheState.QUEUED, service.getStatus(uri));
      runNextStartedService(); // downloader
      assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
      final File file = new File(service.getPath(uri));
      assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));

      // Another screen's file: the current map is saved, then the other one is loaded.
      service.requestLoad("Audio59860_cache.dat");
      // The saver runs before the loader, in the order they were started.
      runNextStartedService(); // saver
      runNextStartedService(); // loader
      assertFalse(service.contains(uri));

      service.requestLoad("Audio59858_cache.dat");
      runNextStartedService(); // saver
      runNextStartedService(); // loader
      // Loading the first file again must bring the entry back with its state and the very same
      // path.
      assertTrue(service.isDownloaded(uri));
      assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
      assertEquals(file.getPath(), service.getPath(uri));
   }

   @Test
   public void aFailedRequestOrAnHtmlReplyEndsInTheErrorBroadcast() throws Exception
   {
      final List<Intent> errors = new ArrayList<Intent>();
      // Collects every ERROR broadcast so the count can be checked after both failures.
      app.registerReceiver(new BroadcastReceiver()
      {
         @Override
         public void onReceive(Context context, Intent intent)
         {
            errors.add(intent);
         }
      }, new IntentFilter("com.prilezo.gujarati.AudioCache.broadcast.ERROR"), Context.RECEIVER_NOT_EXPORTED);

      for (String uri : new String[] { base + "/missing.mp3", base + "/page.mp3" })
      {
         assertTrue(service.startDownload(uri, false, false));
         runNextStartedService();
         // Both the 404 and the HTML reply must end in ERROR with no file at the cache path.
         assertEquals(uri, CacheState.ERROR, service.getStatus(uri));
         assertFalse(uri, service.isDownloaded(uri));
         assertFalse(uri, new File(service.getPath(uri)).exists());
      }
      // Exactly one error broadcast for each failed download.
      assertEquals(2, errors.size());
   }

   @Test
   public void cancelStopsTheRunningDownloadAndLeavesNoFile() throws Exception
   {
      final String uri = base + "/slow.mp3";
      assertTrue(service.startDownload(uri, false, false));
      // The downloader is built by hand from the start intent rather than run through
      // runNextStartedService, since its handler blocks on the slow reply.
      final Intent download = shadowOf(app).getNextStartedService();
      final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
      // The download runs on its own thread, as on the service's worker thread.
      final Thread worker = new Thread(() -> downloader.onHandleIntent(download));
      worker.start();
      // Only after the first part arrives is the transfer known to be under way; the status read
      // after idling must then be DOWNLOADING.
      assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

      // cancelDownload starts a new intent, which is handed to the same downloader's
      // onStartCommand with start id 2 while onHandleIntent is still running.
      service.cancelDownload(uri);
      downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
      // Releasing the server lets the blocked read return so the worker can see the cancel and
      // finish; join waits up to 5 s.
      slowRelease.countDown();
      worker.join(5000);
      shadowOf(Looper.getMainLooper()).idle();

      // A cancelled download must leave neither the final file nor the ".part" file beside it.
      assertEquals(CacheState.CANCELLED, service.getStatus(uri));
      assertFalse(new File(service.getPath(uri)).exists());
      assertFalse(new File(service.getPath(uri) + ".part").exists());
   }

   @Test
   public void deleteRemovesTheFileAndResetsTheEntry() throws Exception
   {
      final String uri = base + "/a.mp3";
      // The file is written by hand where makeFilePath places it, and the entry is then marked
      // downloaded at that path, with no download at all.
      final File file = new File(service.makeFilePath(uri));
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file))
      {
         out.write(AUDIO);
      }
      service.setPath(uri, file.getPath());
      service.setDownloaded(uri, true);

      // deleteFile returns true at once, and the test polls until the entry reads READY before
      // checking the file and flags.
      assertTrue(service.deleteFile(uri));
      idleUntil(() -> service.getStatus(uri) == CacheState.READY);

      assertFalse(file.exists());
      assertFalse(service.isDownloaded(uri));
      assertEquals(CacheState.READY, service.getStatus(uri));
   }
}
