/*
 * Builds a whole running app for the screen tests and AppRun: it starts a local audio server on
 * SERVER's port and registers every asset, every server file, its cached copy and the live stream
 * with the media player shadow. It binds the cache service and makes bindService hand out one
 * shared AudioService, so screens and tests see the same player. open walks in from the start
 * screen, settle drives started services, the main looper and AsyncTask work until idle, and close
 * must be called to stop the server.
 */
package com.prilezo.gujarati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.prilezo.gujarati.stubs.AudioStandInServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app as a device runs it, for the screen tests and the README's run: the stand-in server on
 * the address the album data names, the services bound and started as Android would, and media
 * the player can "play" (every asset, the stand-in's files, their saved copies and its live stream).
 */
final class AppHarness
{
   /** The address the albums' remote entries name (see res/values/audio598xx.xml). */
   static final String SERVER = "http://127.0.0.1:8598";
   /**
    * The duration given to every registered file, so each track lasts 60000 ms and shows as
    * "1:00".
    */
   static final int TRACK_MILLIS = 60000;

   final Application app = RuntimeEnvironment.getApplication();
   final AudioStandInServer server;
   final AudioCacheService cacheService;
   final AudioService audioService;
   /** The screen open() opened last, to leave it as the back key does. */
   ActivityController<? extends Activity> screenController;

   AppHarness() throws Exception
   {
      // Port 8598 must match SERVER, since the albums' remote entries point there.
      server = new AudioStandInServer(Paths.get("stubs/audio"), 8598).start();
      // External storage is reported mounted, so storage-state checks in the app see it available.
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      // Each openFd gives a new descriptor, so asset sources are told apart by their place in the apk.
      DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
      // An empty path starts the walk at the asset root.
      addAssetMedia("");
      for (final File file : new File("stubs/audio").listFiles())
      {
         final String uri = SERVER + "/files/" + file.getName();
         // Each file is registered under its server URL, so it can play when streamed.
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
         // and its saved copy in the audio cache
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new AudioCacheMap().makeFilePath(uri)), new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
      }
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER + "/stream"), new ShadowMediaPlayer.MediaInfo(-1, 0));
      cacheService = ServiceBindings.bind(AudioCacheService.class, new Intent(app, AudioCacheService.class));
      // The audio service is created once, before the bindings below, which hand out its own
      // binder.
      audioService = Robolectric.buildService(AudioService.class).create().get();
      // Binding to AudioService with either action returns this same instance's binder, so every
      // screen shares one player and playlist.
      for (final String action : new String[] {"com.prilezo.gujarati.audio.action.START", audioService.getPlayAction()})
      {
         shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, AudioService.class),
                  new android.content.ComponentName(app, AudioService.class), audioService.onBind(null));
      }
   }

   /**
    * Walks the assets recursively, registering each media file with TRACK_MILLIS: a name
    * containing a dot is a file, any other name a folder, and at the root only names starting with
    * Audio count. For example "Audio59858" at the root is walked as a folder, and a name with a
    * dot inside it is registered as "Audio59858/<name>".
    */
   private void addAssetMedia(final String path) throws IOException
   {
      for (final String name : app.getAssets().list(path))
      {
         if (path.isEmpty() && !name.startsWith("Audio"))
         {
            continue; // the platform's own assets
         }
         final String child = path.isEmpty() ? name : path + "/" + name;
         if (name.contains("."))
         {
            // Only the offset goes into the key, so closing this descriptor right away doesn't
            // stop later openFd calls for the same asset from matching.
            final AssetFileDescriptor afd = app.getAssets().openFd(child);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                     new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
            afd.close();
         }
         else
         {
            addAssetMedia(child);
         }
      }
   }

   /** Opens a screen from the start screen's entry, as a tap does. */
   <T extends Activity> T open(final Class<T> screen) throws Exception
   {
      // The start screen is built fresh each time, and the clicked position is the index of the
      // screen's simple name in activity_000_classes, so the screen must be listed there.
      final Activity000 start = Robolectric.buildActivity(Activity000.class).setup().get();
      final String[] classes = start.getResources().getStringArray(R.array.activity_000_classes);
      start.getListView().performItemClick(null, java.util.Arrays.asList(classes).indexOf(screen.getSimpleName()), 0);
      // The screen is built from the intent the click started, so it gets what a tap would pass
      // it.
      final ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(start).getNextStartedActivity());
      screenController = controller;
      // setup brings the screen to resumed; settle then runs whatever it started before the caller
      // looks at it.
      final T activity = controller.setup().get();
      settle();
      return activity;
   }

   /**
    * Runs what the app started (services, background tasks and the main looper) until nothing is
    * left: started services get their intents as Android would hand them over.
    */
   void settle() throws Exception
   {
      // At most 200 rounds of about 25 ms each, roughly 5 s; if work never stops, the method
      // simply returns after the last round.
      for (int round = 0; round < 200; round++)
      {
         boolean busy = false;
         Intent intent;
         // All queued starts are drained first, since delivering one can queue more.
         while ((intent = shadowOf(app).getNextStartedService()) != null)
         {
            busy = true;
            deliver(intent);
         }
         // Idle, sleep, idle: the sleep gives background threads time to post results, and the
         // second idle runs what they posted.
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(25);
         shadowOf(Looper.getMainLooper()).idle();
         // Background tasks (AsyncTask) run on the platform's pool; they post their results here.
         if (!busy && round > 4 && shadowOf(app).peekNextStartedService() == null
                  && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0)
         {
            // Returns no earlier than round 5, the sixth round, and only when nothing was
            // delivered this round, no start is queued and no AsyncTask pool thread is active.
            return;
         }
      }
   }

   /**
    * Dispatches a started intent by its component: the shared AudioService and AudioCacheService
    * get onStartCommand with start id 1, the cache service only for intents that carry an action,
    * and any other IntentService is built fresh and its protected onHandleIntent called by
    * reflection on this thread. Intents for other classes are dropped.
    */
   private void deliver(final Intent intent) throws Exception
   {
      final Class<?> type = Class.forName(intent.getComponent().getClassName());
      if (type == AudioService.class)
      {
         audioService.onStartCommand(intent, 0, 1);
      }
      else if (type == AudioCacheService.class && intent.getAction() != null)
      {
         cacheService.onStartCommand(intent, 0, 1);
      }
      else if (IntentService.class.isAssignableFrom(type))
      {
         final IntentService service = Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().get();
         // getDeclaredMethod finds onHandleIntent only when the service class itself declares it;
         // one inherited from a parent class isn't found.
         final Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
         onHandleIntent.setAccessible(true);
         onHandleIntent.invoke(service, intent);
      }
   }

   void close()
   {
      server.stop();
   }
}
