/*
 * Shared checks for every album screen, run through the real screen as the app opens it; each
 * subclass only names its screen class. The inherited helpers reach the screen's list, buttons,
 * options and context menus, and harness.settle runs queued services and background work before
 * state is read. Results are read from the views, the shared audio service's playlist and state,
 * stored preferences, recorded broadcasts, toasts, dialogs and started activities. Many tests
 * first play an asset row, so playback has a known current index to compare against.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.media.MediaMetadataRetriever;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of an album screen, through the screen as the app joins it: opened from the start
 * screen, with the real services and the stand-in server. Each screen's test names its class.
 */
public abstract class AlbumScreenTest<T extends Activity> extends ScreenTest<T>
{
   @Test
   public void opensFromTheStartScreenAndListsItsTracksWithTheRemoteListExpanded()
   {
      // The expected titles come from a string array looked up by name, "<screen simple
      // name>_track_titles", so each screen needs such an array; the first shown row must equal
      // its first entry.
      final String[] titles = screen.getResources().getStringArray(screen.getResources().getIdentifier(
               screenClass().getSimpleName() + "_track_titles", "array", screen.getPackageName()));
      final List<String> shown = titles();
      assertEquals(titles[0], shown.get(0));
      // These two titles are the check that the remote list was expanded when the screen opened.
      assertTrue(shown.contains("remote01"));
      assertTrue(shown.contains("remote02"));
   }

   @Test
   public void playsTheClickedTrackWithItsTitleAndMovingTimes() throws Exception
   {
      // row(TrackType.ASSET) gives the list index of an asset row, and after clickRow the
      // playlist's current index must be that same number, so list rows and playlist positions
      // must line up.
      final int asset = row(TrackType.ASSET);
      clickRow(asset);
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      assertEquals(asset, harness.audioService.getPlaylist().getCurrentIndex());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
      assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
      assertEquals(harness.audioService.getNowPlayingText(), text(R.id.track_title));
      // Every registered media reports AppHarness.TRACK_MILLIS, 60000 ms, so the seek bar's max is
      // 60000 and the total time reads "1:00".
      assertEquals(AppHarness.TRACK_MILLIS, ((SeekBar) screen.findViewById(R.id.seekbar)).getMax());
      assertEquals("1:00", text(R.id.time_total));

      // Advancing the main looper by 3100 ms lets the periodic update run; 3.1 s shows as "0:03"
      // in whole seconds, and the progress must be at least 3000.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
      assertEquals("0:03", text(R.id.time_current));
      assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 3000);
   }

   @Test
   public void pausesAndGoesToTheNextAndPreviousTrack() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      clickRow(asset);
      click(R.id.pause);
      assertEquals(PlaybackState.Paused, harness.audioService.getState());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

      // next must move to asset + 1 and resume playing even from pause, so this needs a row after
      // the asset row.
      click(R.id.next);
      assertEquals(asset + 1, harness.audioService.getPlaylist().getCurrentIndex());
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      click(R.id.prev);
      assertEquals(asset, harness.audioService.getPlaylist().getCurrentIndex());
   }

   @Test
   public void theTimeBlinksWhilePausedAlsoAfterTheScreenComesBack() throws Exception
   {
      clickRow(row(TrackType.ASSET));
      click(R.id.pause);
      // The screen goes through pause, stop, restart and resume while the track is paused; the
      // blink has to be running again afterwards, not only while the screen stayed up.
      harness.screenController.pause().stop().restart().resume();
      harness.settle();
      final View time = screen.findViewById(R.id.time_current);
      final int shown = time.getVisibility();
      // One PeriodicTimer.INTERVAL_MS is one tick, so the current time's visibility must have
      // flipped from the value read just before.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PeriodicTimer.INTERVAL_MS));
      assertFalse(shown == time.getVisibility());
   }

   @Test
   public void setsShuffleAndRepeatWithTheirIndicatorsAndStoresThem() throws Exception
   {
      // The modes are stored as the strings SHUFFLE, ONE_TRACK and ALL_TRACKS in the private
      // preferences file named after AudioActivity.
      final SharedPreferences prefs = screen.getSharedPreferences("com.prilezo.gujarati.AudioActivity", Activity.MODE_PRIVATE);
      click(R.id.indicator_shuffle_box);
      assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
      assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

      // From a fresh run, the first tap on repeat gives ONE_TRACK and the second gives ALL_TRACKS,
      // with the repeat-all icon and a toast.
      click(R.id.indicator_repeat_box);
      assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
      click(R.id.indicator_repeat_box);
      assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
      assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(((ImageView) screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
      assertEquals(screen.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void refreshExpandsTheRemoteListAgain() throws Exception
   {
      // Only broadcasts sent after the refresh are examined, because opening the screen already
      // expanded the list once and that broadcast is still recorded.
      final int before = shadowOf(harness.app).getBroadcastIntents().size();
      chooseOption(R.id.refresh);
      boolean expanded = false;
      for (final Intent broadcast : shadowOf(harness.app).getBroadcastIntents().subList(before, shadowOf(harness.app).getBroadcastIntents().size()))
      {
         // Actions are matched by their ending, so the prefix before PlaylistManager doesn't
         // matter; one match among them is enough.
         expanded |= broadcast.getAction().endsWith("PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      }
      assertTrue(expanded);
      assertTrue(titles().contains("remote02"));
   }

   @Test
   public void showsTrackInfoForALocalTrackAndForTheLiveStream() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      final AudioItem item = (AudioItem) ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getItem(asset);
      // The asset is opened by the same path the player uses: under the playlist's folder when
      // there is a playlist, else the item's URI alone.
      final AssetFileDescriptor afd = screen.getAssets().openFd(harness.audioService.getPlaylist() != null
               ? harness.audioService.getPlaylist().getFolder() + "/" + item.getUri() : item.getUri());
      // AppHarness keys asset descriptors by their offset in the apk, so this metadata entry
      // matches any later descriptor for the same asset even though each openFd gives a new one.
      ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
               MediaMetadataRetriever.METADATA_KEY_ARTIST, "Asha Patel");
      afd.close();
      // Context item 6 on the asset row must open a dialog showing the added artist and the item's
      // title.
      chooseContextItem(asset, 6);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertEquals("Asha Patel", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
      assertEquals(item.getTitle(), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
      // Robolectric prepares a dialog only when it creates it; a device prepares it at each show.
      screen.removeDialog(2);

      // For the live stream the same item must show a status text that begins with the online
      // string and contains the bitrate string formatted with 128.
      chooseContextItem(row(TrackType.LIVE_STREAM), 6);
      dialog = ShadowDialog.getLatestDialog();
      final String shoutcast = ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString();
      assertTrue(shoutcast, shoutcast.startsWith(screen.getString(R.string.metadata_status_online)));
      assertTrue(shoutcast, shoutcast.contains(screen.getString(R.string.metadata_bitrate, 128)));
   }

   @Test
   @SuppressWarnings("unchecked")
   public void turnsWhileGettingTrackInfoBeforeItsPlaylistIsBack() throws Exception
   {
      // the fetch is held, so the getting-info dialog is still up when the screen turns
      ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
      screen.onContextItemSelected(contextItem(row(TrackType.ASSET), 6));
      // recreate rebuilds the activity as a rotation would, and the new instance replaces screen
      // so the later helpers act on it.
      screen = (T) harness.screenController.recreate().get();
      // a device restores that dialog before the playlist is loaded again
      screen.showDialog(3);
      harness.settle();
      // Passing means the rebuilt screen, with that dialog shown early, still loads its playlist
      // and lists its first title.
      assertEquals(screen.getResources().getStringArray(screen.getResources().getIdentifier(
               screenClass().getSimpleName() + "_track_titles", "array", screen.getPackageName()))[0], titles().get(0));
   }

   @Test
   public void offersSoundShareAndCacheItemsForTheRightTracks() throws Exception
   {
      // The numbers are the entries the helper reports for each row's context menu: asset rows
      // must offer 2, 3, 4 and 6 but not 11, the live stream must not offer 11, and remote files
      // must offer 11 through 19.
      final List<Integer> asset = groups(contextMenu(row(TrackType.ASSET)));
      assertTrue(asset.contains(2));
      assertTrue(asset.contains(3));
      assertTrue(asset.contains(4));
      assertTrue(asset.contains(6));
      assertFalse(asset.contains(11));
      assertFalse(groups(contextMenu(row(TrackType.LIVE_STREAM))).contains(11));
      assertTrue(groups(contextMenu(row(TrackType.REMOTE_FILE))).containsAll(java.util.Arrays.asList(11, 12, 13, 14, 15, 16, 17, 18, 19)));

      chooseContextItem(row(TrackType.ASSET), 2);
      // Choosing 2 on an asset must leave a default notification sound set.
      assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));

      chooseContextItem(row(TrackType.ASSET), 4);
      // Choosing 4 must start a send intent to share the track.
      final Intent share = shadowOf(screen).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, share.getAction());
   }

   @Test
   public void downloadAndPlayPlaysTheSavedCopyWhereSaveOfflineOnlySaves() throws Exception
   {
      final int asset = row(TrackType.ASSET);
      clickRow(asset);
      final int remote = row(TrackType.REMOTE_FILE);
      // Item 12 must save the remote file into the cache while playback stays on the asset row.
      chooseContextItem(remote, 12);
      assertTrue(harness.cacheService.isDownloaded(harness.audioService.getPlaylist().getItem(remote).getUri()));
      assertEquals(asset, harness.audioService.getPlaylist().getCurrentIndex());

      // Item 11 on the row after it must move playback there and play without streaming, that is
      // from the saved copy.
      chooseContextItem(remote + 1, 11);
      assertEquals(remote + 1, harness.audioService.getPlaylist().getCurrentIndex());
      assertEquals(PlaybackState.Playing, harness.audioService.getState());
      assertFalse(harness.audioService.isStreaming());
   }

   @Test
   public void refusesALiveStreamAsASoundWithItsMessage() throws Exception
   {
      // A live stream can't become the alarm sound; the toast is unable_to_set_live_stream
      // formatted with the alarm_sound text.
      chooseContextItem(row(TrackType.LIVE_STREAM), 3);
      assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void homeGoesBackToTheStartScreen() throws Exception
   {
      chooseOption(android.R.id.home);
      final Intent up = shadowOf(screen).getNextStartedActivity();
      assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
      // The flag is tested by mask, so the intent may carry other flags as well.
      assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
   }
}
