/*
 * Before each test an AppHarness opens the screen class the subclass names, and after it the
 * harness is closed. The helpers find the screen's list by android.R.id.list and act on it as a
 * user would, by clicking views, rows, context items and options. Each action then calls
 * harness.settle so the screen's work is done before the test reads titles, text or menus.
 */
package com.prilezo.gujarati;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * An album screen opened from the start screen, with the real services and the stand-in server,
 * and the steps its tests take through it. Each screen's test names its class.
 */
public abstract class ScreenTest<T extends Activity>
{
   protected AppHarness harness;
   protected T screen;

   protected abstract Class<T> screenClass();

   @Before
   public void setUp() throws Exception
   {
      harness = new AppHarness();
      screen = harness.open(screenClass());
   }

   @After
   public void tearDown()
   {
      harness.close();
   }

   /** The first row whose track is of this type. */
   protected int row(final TrackType type)
   {
      // Rows are matched by the track type of their AudioItem; the first match wins, and no match
      // fails the test.
      final ListAdapter rows = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
      for (int i = 0; i < rows.getCount(); i++)
      {
         if (((AudioItem) rows.getItem(i)).getTrackType() == type)
         {
            return i;
         }
      }
      throw new AssertionError("no " + type + " row");
   }

   protected List<String> titles()
   {
      final ListView list = (ListView) screen.findViewById(android.R.id.list);
      final List<String> titles = new ArrayList<String>();
      for (int i = 0; i < list.getAdapter().getCount(); i++)
      {
         // Each row view is made afresh by the adapter, with no view to reuse, and its text1 is
         // read.
         titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
      }
      return titles;
   }

   protected void click(final int id) throws Exception
   {
      screen.findViewById(id).performClick();
      harness.settle();
   }

   protected void clickRow(final int position) throws Exception
   {
      final ListView list = (ListView) screen.findViewById(android.R.id.list);
      // The position is passed as both the position and the row id.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
      harness.settle();
   }

   protected ContextMenuBuilder contextMenu(final int position)
   {
      final ListView list = (ListView) screen.findViewById(android.R.id.list);
      final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
      // The screen fills a fresh menu from the row's context info, as a long press would, without
      // the menu being shown.
      screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(position, null, list), position, position));
      return menu;
   }

   protected List<Integer> groups(final ContextMenuBuilder menu)
   {
      final List<Integer> groups = new ArrayList<Integer>();
      for (int i = 0; i < menu.size(); i++)
      {
         groups.add(menu.getItem(i).getGroupId());
      }
      return groups;
   }

   protected void chooseContextItem(final int position, final int group) throws Exception
   {
      screen.onContextItemSelected(contextItem(position, group));
      harness.settle();
   }

   protected MenuItem contextItem(final int position, final int group)
   {
      // A menu is built for that row, and its first item in the group is returned.
      final ContextMenuBuilder menu = contextMenu(position);
      for (int i = 0; i < menu.size(); i++)
      {
         if (menu.getItem(i).getGroupId() == group)
         {
            return menu.getItem(i);
         }
      }
      throw new AssertionError("no context item of group " + group);
   }

   protected void chooseOption(final int id) throws Exception
   {
      // clickMenuItem returns false when the screen has no such option, which fails the test.
      assertTrue(shadowOf(screen).clickMenuItem(id));
      harness.settle();
   }

   protected String text(final int id)
   {
      return ((TextView) screen.findViewById(id)).getText().toString();
   }
}
