/*
 * setup logs only the activity's simple class name.
 */
package com.prilezo.gujarati;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the outside ad service, which can't be had here: it shows no ad and only writes the
 * call to the log. Only the member the app calls.
 */
public final class AdsHelper
{
   private static final String TAG = "AdsHelper";

   public static void setup(final Activity activity) { Log.i(TAG, "setup " + activity.getClass().getSimpleName()); }
}
