/*
 * Starts Activity000 under Robolectric and checks that its list has one row per entry of
 * activity_000_titles, that the first row shows the first title and an icon, and that clicking
 * that row launches the matching class with CLEAR_TOP.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity000Test
{
   @Test
   public void listsTheScreensWithIconsAndOpensTheChosenOne() throws Exception
   {
      final Activity000 activity = Robolectric.buildActivity(Activity000.class).setup().get();
      final ListView list = activity.getListView();
      // Measuring and laying out the list at 480 by 800 gives it a size before any row is built.
      list.measure(0, 0);
      list.layout(0, 0, 480, 800);
      assertEquals(activity.getResources().getStringArray(R.array.activity_000_titles).length, list.getAdapter().getCount());
      final android.view.View row = list.getAdapter().getView(0, null, list);
      assertEquals(activity.getResources().getStringArray(R.array.activity_000_titles)[0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
      final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
      // The icon is loaded on the loader's thread and delivered on the main looper.
      for (int i = 0; i < 100 && icon.getDrawable() == null; i++)
      {
         // The loop waits at most 100 times 50 ms, about five seconds, before the assertion below.
         Thread.sleep(50);
         shadowOf(android.os.Looper.getMainLooper()).idle();
      }
      assertNotNull(icon.getDrawable());

      list.performItemClick(row, 0, 0);
      final Intent opened = shadowOf(activity).getNextStartedActivity();
      // Titles and classes are matched by index, so entry 0 of each array must describe the same
      // screen.
      assertEquals("com.prilezo.gujarati." + activity.getResources().getStringArray(R.array.activity_000_classes)[0], opened.getComponent().getClassName());
      // Masking with the flag checks that CLEAR_TOP is set while allowing other flags as well.
      assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
   }
}
