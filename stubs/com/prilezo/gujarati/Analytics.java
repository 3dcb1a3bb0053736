/*
 * Every method here only logs, and none of them uses its Context argument.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside analytics service, which can't be had here: it writes each call to the
 * log instead of sending it. Only the members the app calls.
 */
public final class Analytics
{
   private static final String TAG = "Analytics";

   public static void initialize(final Context context) { Log.i(TAG, "initialize"); }

   public static void startSession(final Context context, final String name) { Log.i(TAG, "start session " + name); }

   public static void endSession(final Context context) { Log.i(TAG, "end session"); }

   public static void trackEvent(final String category, final String action, final String label) { Log.i(TAG, category + " / " + action + " / " + label); }

   public static void logEvent(final String category, final String action, final String label) { Log.i(TAG, category + " / " + action + " / " + label); }

   public static void trackActivity(final String logClass) { Log.i(TAG, "activity " + logClass); }
}
