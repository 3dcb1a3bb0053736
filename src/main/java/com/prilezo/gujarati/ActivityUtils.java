package com.prilezo.gujarati;

import android.app.Activity;
import android.content.Intent;

/**
 * Screen glue shared by the album screens.
 */
public final class ActivityUtils
{
   /**
    * The start screen is the parent of every album screen; it has none itself.
    */
   public static Intent getParentIntent(final Activity activity)
   {
      return activity instanceof Activity000 ? null : new Intent(activity, Activity000.class);
   }
}
