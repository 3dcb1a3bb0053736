/*
 * One static helper that sets a drawable resource into an ImageView; an unknown id makes
 * Resources.getDrawable throw Resources.NotFoundException.
 */
package com.prilezo.gujarati;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads a screen's background image.
 */
public final class ImageLoader
{
   /**
    * Puts the drawable resource into the view.
    */
   public static void loadImage(final ImageView imageView, final Resources resources, final int resourceId)
   {
      imageView.setImageDrawable(resources.getDrawable(resourceId));
   }
}
