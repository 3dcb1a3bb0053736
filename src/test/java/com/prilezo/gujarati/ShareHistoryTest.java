/*
 * Checks, under Robolectric, that a share choice made through ActivityResolveHistoryModel is
 * written to a history file in the app's files folder, and that a new model reading that file
 * ranks the chosen target as the default. Two fake share targets are registered for a text/plain
 * ACTION_SEND intent. The test picks the last-listed one, waits for the file to appear, then loads
 * the file again.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHistoryTest
{
   /**
    * The activity name is the package name plus .Share, so the two fake targets differ only by
    * package, which is what the assertions compare.
    */
   private static ResolveInfo sharer(final String packageName)
   {
      final ResolveInfo ri = new ResolveInfo();
      ri.activityInfo = new ActivityInfo();
      ri.activityInfo.packageName = packageName;
      ri.activityInfo.name = packageName + ".Share";
      return ri;
   }

   /**
    * Waits up to 100 × 20 ms = 2 s for the file to appear, because the write finishes
    * asynchronously. It then waits 100 ms more so a write still in progress can finish before the
    * main looper's queued work is run.
    */
   private static void settle(final File file) throws InterruptedException
   {
      for (int i = 0; i < 100 && !file.exists(); i++)
      {
         Thread.sleep(20);
      }
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void aChoiceIsWrittenToTheHistoryFileAndReadBackFirst() throws Exception
   {
      final Context context = RuntimeEnvironment.getApplication();
      final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
      shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("a.first"));
      shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, sharer("b.second"));

      final ActivityResolveHistoryModel model = ActivityResolveHistoryModel.get(context, "share_history");
      model.setIntent(send);
      // With two targets, this is the one not at index 0, so choosing it has to change the order
      // that a reloaded model reports.
      final int second = model.findActivityIndex(model.getActivity(model.getActivityCount() - 1));
      final String chosen = model.getActivity(second).activityInfo.packageName;
      model.chooseActivity(second);
      final File file = new File(context.getFilesDir(), "share_history.xml");
      settle(file);
      assertTrue(file.exists());

      // A fresh model over the same file puts the recorded choice first.
      final ActivityResolveHistoryModel reloaded = ActivityResolveHistoryModel.get(context, "share_history.xml");
      // The sleeps and looper drains around setIntent give the new model time to read the file, so
      // getDefaultActivity sees the order after the history was applied.
      Thread.sleep(200);
      shadowOf(Looper.getMainLooper()).idle();
      reloaded.setIntent(send);
      Thread.sleep(200);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(chosen, reloaded.getDefaultActivity().activityInfo.packageName);
   }
}
