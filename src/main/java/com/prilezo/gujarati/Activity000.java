/*
 * Shows the start screen as a list whose row titles and target screen class names come from two
 * parallel string arrays, with each row's icon requested from an IconLoader as the row is built.
 * Every getView call queues an IconRequest while holding the loader task's monitor and then starts
 * a new thread on that task. A click passes the matching class name and row title to
 * ActivityLauncher, and onDestroy asks the loader to recycle its icons.
 */
package com.prilezo.gujarati;

import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * The start screen (screen "000"): lists the album screens with their icons and opens the chosen
 * one. Its intent is the parent intent of every album screen.
 */
public final class Activity000 extends ListActivity
{
   private String[] classNames;
   private IconLoader iconLoader;

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      final Resources resources = getResources();
      // Read by position in onListItemClick, so this array must keep the same length and order as
      // activity_000_titles.
      classNames = resources.getStringArray(R.array.activity_000_classes);
      iconLoader = new IconLoader(new LruDrawableCache(this), this);
      setListAdapter(new ArrayAdapter<String>(this, android.R.layout.activity_list_item, android.R.id.text1,
               resources.getStringArray(R.array.activity_000_titles))
      {
         @Override
         public View getView(final int position, final View convertView, final ViewGroup parent)
         {
            final View row = super.getView(position, convertView, parent);
            final ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
            // The icon is delivered only while the view's tag still names this position.
            icon.setTag(position);
            final IconRequest request = new IconRequest(iconLoader, (byte) 0);
            // The row position is both the id this request carries and the position its target is
            // given, which ties the icon to its row.
            request.resourceId = position;
            request.target = new ViewDrawableTarget(icon, position);
            synchronized (iconLoader.loaderTask)
            {
               iconLoader.queue.add(request);
            }
            // A run drains the whole queue and ends, so each request gets a run of its own.
            iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
            iconLoader.loaderThread.start();
            return row;
         }
      });
   }

   @Override
   protected void onListItemClick(final ListView l, final View v, final int position, final long id)
   {
      ActivityLauncher.launchByName(this, classNames[position], (String) l.getItemAtPosition(position));
   }

   @Override
   protected void onDestroy()
   {
      // Recycled before super.onDestroy, while the loader is still held here.
      iconLoader.recycleIcons();
      super.onDestroy();
   }
}
