/*
 * Static helpers the screens call for their action bar, menus, theme and up navigation. The theme
 * index is always 0 and picks one colour from theme_actionbar_colors, and applyTheme only forwards
 * to applyActionBarTheme. Up navigation takes its target from getParentIntent, which is null only
 * for Activity000, so handleMenuItem leaves home unhandled on the start screen. addCacheMenuItems
 * gives every cache action its own group id and puts the list row in the item id, so a screen can
 * read both from one MenuItem.
 */
package com.prilezo.gujarati;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Screen glue shared by the album screens.
 */
public final class ActivityUtils
{
   /**
    * The app has one theme, index 0. The index selects the action bar look in
    * R.array.theme_actionbar_colors.
    */
   public static int getThemeIndex(final Context context)
   {
      return 0;
   }

   /**
    * Shows the title, and the up arrow when homeAsUp is set on a screen that is not the home screen.
    */
   public static void setupActionBar(final ActionBar actionBar, final boolean isHome, final boolean homeAsUp)
   {
      actionBar.setDisplayShowTitleEnabled(true);
      // Home stays clickable on every screen but the start screen even when the arrow is hidden,
      // and handleMenuItem still routes it.
      actionBar.setHomeButtonEnabled(!isHome);
      actionBar.setDisplayHomeAsUpEnabled(!isHome && homeAsUp);
   }

   /**
    * Called once in onCreate; the look is the one applyActionBarTheme gives.
    */
   public static void applyTheme(final Activity activity, final ActionBar actionBar, final int themeIndex)
   {
      applyActionBarTheme(actionBar, themeIndex);
   }

   /**
    * Gives the action bar the background colour of the theme index.
    */
   public static void applyActionBarTheme(final ActionBar actionBar, final int themeIndex)
   {
      final TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.theme_actionbar_colors);
      // A slot with no colour gives the default 0, which is a fully transparent background.
      actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(themeIndex, 0)));
      // The typed array must be recycled once read, so this comes after the colour is taken.
      colors.recycle();
   }

   /**
    * The app title the share text names when nothing plays; the same for every theme.
    */
   public static String getAppName(final Context context, final int themeIndex)
   {
      return context.getString(R.string.app_name);
   }

   /**
    * Adds the items every screen has after its own menu: "About", which shows dialog 0.
    */
   public static void addCommonMenuItems(final MenuInflater inflater, final Menu menu)
   {
      inflater.inflate(R.menu.common_menu, menu);
   }

   /**
    * Handles the items the screen itself did not: home/up goes back to the start screen, "About"
    * shows dialog 0. Returns whether the item was handled.
    */
   public static boolean handleMenuItem(final Activity activity, final MenuItem item)
   {
      switch (item.getItemId())
      {
         case android.R.id.home:
            final Intent intent = getParentIntent(activity);
            if (intent == null)
            {
               // Returning false lets the screen or the framework decide what home does on the
               // start screen.
               return false;
            }
            // When the start screen is in the task, the screens above it are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.startIntent(activity, intent);
            return true;
         case R.id.about:
            // Relies on the activity's onCreateDialog building a dialog for id 0.
            activity.showDialog(0);
            return true;
         default:
            return false;
      }
   }

   /**
    * The audio cache's context items, groups 11 to 19 in the order the screens handle them, for the
    * list row given as the item id.
    */
   public static void addCacheMenuItems(final ContextMenu menu, final int itemId)
   {
      // The order here fixes each action's group id: index 0 gets group 11 and index 8 gets group
      // 19, so adding or moving an entry shifts the ids the screens switch on.
      final int[] titles = {R.string.audio_context_menu_download_and_play, R.string.audio_context_menu_save_offline,
               R.string.audio_context_menu_cancel_download, R.string.audio_context_menu_play,
               R.string.audio_context_menu_play_offline, R.string.audio_context_menu_pause, R.string.audio_context_menu_stop,
               R.string.audio_context_menu_reset, R.string.audio_context_menu_delete};
      for (int i = 0; i < titles.length; i++)
      {
         // All items share order 0, so they appear in the order they are added.
         menu.add(11 + i, itemId, 0, titles[i]);
      }
   }

   /**
    * The start screen is the parent of every album screen; it has none itself.
    */
   public static Intent getParentIntent(final Activity activity)
   {
      return activity instanceof Activity000 ? null : new Intent(activity, Activity000.class);
   }
}
