/*
 * Runs SetRingtoneService on one request at a time and checks both its broadcast and what it
 * leaves in the media store and the default sound settings. request builds the intent from an
 * asset item, its folder and a RingtoneManager type. run creates the service with that intent,
 * calls onHandleIntent directly and expects exactly one broadcast back.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest
{
   private static final String FOLDER = "Audio59858/playlist_456958_492409_59858";

   private static Intent request(final String file, final int type)
   {
      final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetRingtoneService.class);
      intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM",
            new AudioItem(file, "Track 1", "", "", "", "", TrackType.ASSET));
      intent.putExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER", FOLDER);
      intent.putExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE", type);
      return intent;
   }

   /** Runs one request on the test thread, as the IntentService's worker would, and returns the broadcast. */
   private static Intent run(final Intent intent)
   {
      // The service is created with the same intent it then handles, as when it is started.
      final SetRingtoneService service = Robolectric.buildService(SetRingtoneService.class, intent).create().get();
      service.onHandleIntent(intent);
      final List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
      // Each request ends in exactly one broadcast, whether it succeeds or fails.
      assertEquals(1, sent.size());
      return sent.get(0);
   }

   @Test
   public void assetTrackBecomesTheDefaultNotificationSound() throws Exception
   {
      final Application app = RuntimeEnvironment.getApplication();
      final Intent result = run(request("track01.wav", RingtoneManager.TYPE_NOTIFICATION));

      assertEquals("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET", result.getAction());
      assertTrue(result.hasCategory(Intent.CATEGORY_DEFAULT));
      assertEquals(app.getPackageName(), result.getPackage());
      // The default notification uri leads to the media store row written for the sound.
      final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
      final Cursor row = app.getContentResolver().query(sound, new String[] {MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
            MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null);
      assertTrue(row.moveToFirst());
      // Following TYPE_NOTIFICATION, the row is marked as a notification and not as a ringtone,
      // and is kept under Notifications/.
      assertEquals(1, row.getInt(0));
      assertEquals(0, row.getInt(1));
      assertEquals("Notifications/", row.getString(2));
      row.close();
      // The sound holds the asset's bytes (a 444-byte WAV).
      final InputStream in = app.getContentResolver().openInputStream(sound);
      assertEquals(444, in.readAllBytes().length);
      in.close();
   }

   @Test
   public void missingAssetBroadcastsTheError()
   {
      final Application app = RuntimeEnvironment.getApplication();
      final Intent result = run(request("missing.wav", RingtoneManager.TYPE_ALARM));

      assertEquals("com.prilezo.gujarati.SetRingtoneService.ERROR", result.getAction());
      // A missing asset adds nothing to the media store and leaves the default alarm sound unset.
      assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
      assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
   }
}
