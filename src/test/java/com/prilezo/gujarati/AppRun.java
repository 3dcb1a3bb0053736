/*
 * A manual run rather than a check: it builds the harness and prints the start screen's list. When
 * the system property screen names a screen class in this package, it opens that screen through
 * the harness, taps its first row, waits with settle, and prints the screen's rows and its
 * now-playing line with the player state.
 */
package com.prilezo.gujarati;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in its host (Robolectric) for a person to look at; not part of the test run. See
 * the README: it prints the start screen and, given -Dscreen=Audio598xx, opens that screen from it,
 * plays its first track and prints its track list and now-playing line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun
{
   @Test
   public void run() throws Exception
   {
      final AppHarness harness = new AppHarness();
      try
      {
         final Activity000 start = Robolectric.buildActivity(Activity000.class).setup().get();
         System.out.println("== " + start.getString(R.string.app_name));
         print(start.getListView());
         final String name = System.getProperty("screen", "");
         if (!name.isEmpty())
         {
            // The class name is Activity000's package plus the property's value, so an unknown
            // name throws ClassNotFoundException.
            final Activity screen = harness.open(Class.forName(Activity000.class.getPackage().getName() + "." + name).asSubclass(Activity.class));
            final ListView list = (ListView) screen.findViewById(android.R.id.list);
            list.performItemClick(null, 0, 0);
            harness.settle();
            System.out.println("== " + name);
            print(list);
            System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.track_title)).getText()
                     + " [" + harness.audioService.getState() + "]");
         }
      }
      finally
      {
         // The server is stopped even when opening the screen fails, so its port is freed.
         harness.close();
      }
   }

   /**
    * Prints the rows numbered from 1, building each row view from the adapter and reading its
    * text1.
    */
   private static void print(final ListView list)
   {
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         final TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
         System.out.println((i + 1) + ". " + title.getText());
      }
   }
}
