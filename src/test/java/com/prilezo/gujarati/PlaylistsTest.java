/*
 * Tests saving and loading a playlist file, expanding track arrays into a playlist, and the
 * manager intent service that does both and reports by broadcast. The manager is built by hand on
 * a chosen base context and driven through onHandleIntent on the test thread; the outcome is read
 * from the latest broadcasts, from their action and STATUS extra. Remote lists come from a local
 * HttpServer on a free loopback port, which is stopped after each test, so expansion fetches real
 * M3U text over HTTP. withArrays gives the manager string arrays by id for an expansion to read.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest
{
   /**
    * Actions and broadcasts begin with PM, while extra keys use EXTRA, a different prefix without
    * the album name.
    */
   private static final String PM = "com.prilezo.gujarati.Audio59858.PlaylistManager.";
   private static final String EXTRA = "com.prilezo.gujarati.PlaylistManager.extra.";
   /**
    * Every test saves to and loads from this one file in the app's private files.
    */
   private static final String FILENAME = "Audio59858_playlist.json";

   private final Application app = RuntimeEnvironment.getApplication();
   private HttpServer server;

   @After
   public void stopServer()
   {
      // Only tests that call serve start a server.
      if (server != null)
      {
         server.stop(0);
      }
   }

   @Test
   public void savedPlaylistLoadsBackTheSame() throws Exception
   {
      final Playlist saved = new Playlist("Audio59858/playlist_456958_492409_59858", "Album", Arrays.asList(
            new AudioItem("track01.mp3", "One", "Artist", "Album", "1999", "First", TrackType.ASSET),
            new AudioItem("http://127.0.0.1/two.mp3", "Two", "", "", "", "", TrackType.REMOTE_FILE)));
      saved.setLoadMode(PlaylistLoadMode.AUTOMATIC);
      saved.setPlaylistMode(PlaylistMode.SHUFFLE);
      saved.setRepeatMode(RepeatMode.ALL_TRACKS);
      saved.setOwnerClassName("com.prilezo.gujarati.Audio59858");
      // Index 1 is not the default, so reading it back shows that the current index is stored too.
      saved.setCurrentIndex(1);
      new PlaylistStore(saved).save(app, FILENAME);

      final PlaylistStore store = new PlaylistStore();
      store.load(app, FILENAME);
      final Playlist loaded = store.getPlaylist(app);
      // The saved time must be within a minute of now, as it is when save stamps the file with the
      // current time.
      assertTrue(Math.abs(System.currentTimeMillis() - store.savedTimeMillis) < 60000L);
      assertEquals(saved.getId(), loaded.getId());
      assertEquals(saved.getTitle(), loaded.getTitle());
      assertEquals(saved.size(), loaded.size());
      for (int i = 0; i < saved.size(); i++)
      {
         // Each row is compared as the list of its seven fields, so a mismatch shows which field
         // differs.
         assertEquals(fields(saved.getItem(i)), fields(loaded.getItem(i)));
      }
      assertEquals(PlaylistLoadMode.AUTOMATIC, loaded.getLoadMode());
      assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
      assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
      assertEquals(saved.getOwnerClassName(), loaded.getOwnerClassName());
      assertEquals(1, loaded.getCurrentIndex());
   }

   @Test
   public void fileOlderThanTheMaxAgeIsReportedStaleAndOneWithNoPlaylistAsALoadError() throws Exception
   {
      // A playlist with null items is saved; after the 20 ms sleep the file is older than the 10
      // ms maximum age passed below.
      new PlaylistStore(new Playlist("Audio59858/playlist_456958_492409_59858", "Album", null)).save(app, FILENAME);
      Thread.sleep(20);
      final Audio59858_PlaylistManager manager = manager(app);

      // With a 10 ms maximum age the 20 ms old file is too old, so the load reports
      // PLAYLIST_NOT_LOADED with STATUS STALE instead of loading it.
      manager.onHandleIntent(new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", FILENAME)
            .putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));

      final Intent notLoaded = lastBroadcast();
      assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", notLoaded.getAction());
      assertEquals("STALE", notLoaded.getStringExtra(EXTRA + "STATUS"));

      // Overwriting the file with text that is not a playlist makes the next load report
      // ERROR_LOADING.
      final OutputStream out = app.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      out.write("not a playlist".getBytes("UTF-8"));
      out.close();
      manager.onHandleIntent(new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", FILENAME));
      assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
      // so the screen opened next loads again instead of waiting for this load
      assertFalse(Audio59858_PlaylistManager.isLoadingOrExpanding(app));
   }

   @Test
   public void cancelBeforeExpandingIsReportedOnce() throws Exception
   {
      final Audio59858_PlaylistManager manager = manager(app);
      // A current playlist is set first so the expansion has one to work on, and cancelled is set
      // by reflection so the run finds a cancel already requested.
      Audio59858_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("Audio59858/playlist_456958_492409_59858").build());
      ReflectionHelpers.setField(manager, "cancelled", true);
      // Counting beforehand lets the check below require exactly one new broadcast for the cancel.
      final int before = shadowOf(app).getBroadcastIntents().size();

      manager.onHandleIntent(new Intent(PM + "action.EXPAND").putExtra(EXTRA + "FILENAME", FILENAME));

      final List<Intent> sent = shadowOf(app).getBroadcastIntents();
      assertEquals(before + 1, sent.size());
      assertEquals(PM + "broadcast.ERROR", lastBroadcast().getAction());
      assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
   }

   @Test
   public void remoteListIsReplacedByTheTracksItLists() throws Exception
   {
      // Two tracks, each an #EXTINF line carrying the title and followed by the track URL.
      final String list = serve("#EXTM3U\n#EXTINF:-1,Morning\nhttp://127.0.0.1/a.mp3\n#EXTINF:-1,Evening\nhttp://127.0.0.1/b.mp3\n");

      // The second entry has type "list" and the served URL; building fetches it and puts its two
      // tracks in its place after the asset row, with titles from the #EXTINF lines and type
      // REMOTE_FILE.
      final Playlist playlist = new PlaylistExpander("Audio59858/playlist_456958_492409_59858", "Album")
            .setRepeatMode(RepeatMode.ONE_TRACK)
            .addTracks(new String[] { "track01.mp3", list }, new String[] { "One", "List" },
                  new String[] { "", "Talks" }, new String[] { "asset", "list" })
            .build();

      // The list entry's own title "List" appears in no row.
      assertEquals(Arrays.asList("track01.mp3 One ASSET", "http://127.0.0.1/a.mp3 Morning REMOTE_FILE",
            "http://127.0.0.1/b.mp3 Evening REMOTE_FILE"), describe(playlist));
      assertEquals("Audio59858/playlist_456958_492409_59858", playlist.getFolder());
      // Settings given to the expander carry over to the built playlist.
      assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
   }

   @Test
   public void listThatCannotBeFetchedFailsTheExpansion() throws Exception
   {
      // The server answers only /list.m3u, so the renamed missing.m3u path gets its not-found
      // reply.
      final String list = serve("#EXTM3U\n");

      final PlaylistExpander expander = new PlaylistExpander("Audio59858/playlist_456958_492409_59858", "Album")
            .addTracks(new String[] { list.replace("list.m3u", "missing.m3u") }, new String[] { "List" }, new String[] { "" }, new String[] { "list" });

      // A list that can't be fetched makes build return null rather than a playlist without that
      // list.
      assertNull(expander.build());
   }

   @Test
   public void managerLoadsExpandsAndSaves() throws Exception
   {
      // Arrays 1 to 4 are files, titles, descriptions and types, and the RES_ID extras below name
      // them by these ids.
      final Audio59858_PlaylistManager manager = manager(withArrays(new String[] { "track01.mp3", "track02.mp3" },
            new String[] { "One", "Two" }, new String[] { "", "" }, new String[] { "asset", "asset" }));

      // Nothing has been saved to the file yet, so the load reports NOT_FOUND.
      manager.onHandleIntent(new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", FILENAME));
      assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
      assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

      // The expansion starts from this playlist built from the path alone, and its repeat mode and
      // owner must survive it.
      Audio59858_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("Audio59858/playlist_456958_492409_59858")
            .setRepeatMode(RepeatMode.ALL_TRACKS).setOwnerClassName("com.prilezo.gujarati.Audio59858").build());
      // SAVE_AFTER_EXPANDING makes the manager save after expanding, so PLAYLIST_EXPANDED is
      // followed by PLAYLIST_SAVED.
      manager.onHandleIntent(new Intent(PM + "action.EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1)
            .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
            .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4).putExtra(EXTRA + "FILENAME", FILENAME)
            .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));

      final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
      // PLAYLIST_SAVED is the last broadcast, so the expanded one is the one before it.
      final Intent expanded = broadcasts.get(broadcasts.size() - 2);
      assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", expanded.getAction());
      assertEquals("Audio59858/playlist_456958_492409_59858", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
      final Playlist playlist = Audio59858_PlaylistManager.getCurrentPlaylist();
      assertEquals(Arrays.asList("track01.mp3 One ASSET", "track02.mp3 Two ASSET"), describe(playlist));
      assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
      assertEquals("com.prilezo.gujarati.Audio59858", playlist.getOwnerClassName());
      assertEquals(PM + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
      assertTrue(app.getFileStreamPath(FILENAME).exists());
      // Once the save is done the manager no longer reports saving or expanding.
      assertFalse(Audio59858_PlaylistManager.isSavingOrExpanding(app));
   }

   /** A manager on the given base context, driven through onHandleIntent as its worker thread would. */
   private static Audio59858_PlaylistManager manager(final Context base)
   {
      final Audio59858_PlaylistManager manager = new Audio59858_PlaylistManager();
      // attachBaseContext is protected in ContextWrapper, so it is called by reflection to give
      // the hand-built manager its base context.
      ReflectionHelpers.callInstanceMethod(ContextWrapper.class, manager, "attachBaseContext",
            ClassParameter.from(Context.class, base));
      return manager;
   }

   /** The application, with string arrays 1 to 4 (the app has no track arrays yet). */
   private Context withArrays(final String[]... arrays)
   {
      final Resources appResources = app.getResources();
      final Resources resources = new Resources(appResources.getAssets(), appResources.getDisplayMetrics(),
            appResources.getConfiguration())
      {
         @Override
         public String[] getStringArray(final int id)
         {
            // Ids start at 1, so id 4 gives arrays[3], and an id outside 1 to the array count
            // throws.
            return arrays[id - 1];
         }
      };
      return new ContextWrapper(app)
      {
         @Override
         public Resources getResources()
         {
            return resources;
         }
      };
   }

   private Intent lastBroadcast()
   {
      final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
      // With nothing broadcast this fails the test instead of indexing at -1.
      assertTrue(broadcasts.size() > 0);
      return broadcasts.get(broadcasts.size() - 1);
   }

   /** Serves the text as /list.m3u on a loopback port; returns its URL. */
   private String serve(final String text) throws IOException
   {
      // Port 0 lets the system pick a free port, which is read back for the URL; a backlog of 0
      // takes the system default.
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/list.m3u", new HttpHandler()
      {
         @Override
         public void handle(final HttpExchange exchange) throws IOException
         {
            final byte[] body = text.getBytes("UTF-8");
            // The body length is sent with the headers, and closing the stream after writing ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            final OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
         }
      });
      server.start();
      return "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
   }

   private static List<Object> fields(final AudioItem item)
   {
      return Arrays.<Object>asList(item.getUri(), item.getTitle(), item.getArtist(), item.getAlbum(), item.getYear(),
            item.getDescription(), item.getTrackType());
   }

   private static List<String> describe(final Playlist playlist)
   {
      // A null playlist, such as a failed build, fails here rather than with a
      // NullPointerException in the loop.
      assertNotNull(playlist);
      final List<String> items = new ArrayList<String>();
      for (final AudioItem item : playlist.getItems())
      {
         items.add(item.getUri() + " " + item.getTitle() + " " + item.getTrackType());
      }
      return items;
   }
}
