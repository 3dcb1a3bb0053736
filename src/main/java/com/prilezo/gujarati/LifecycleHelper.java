/*
 * Records the simple class name of each activity as it resumes, and passes that name to Analytics
 * when beforeLaunch logs a launch. Every other hook has an empty body, so calling them in any
 * order has no effect.
 */
package com.prilezo.gujarati;

import android.app.Activity;

/**
 * Lifecycle hooks that the screens call at each step and ActivityLauncher calls before a launch.
 * It keeps which screen is in front, so that a launch can tell where it comes from.
 */
public final class LifecycleHelper
{
   /**
    * Null until the first onResume, so a launch logged before any screen has resumed passes null
    * as the label. Pause does not clear it.
    */
   private static String frontScreen;

   public static void init() { }

   public static void onStart(final Activity activity) { }

   public static void onResume(final Activity activity) { frontScreen = activity.getClass().getSimpleName(); }

   public static void onPause(final Activity activity) { }

   public static void onStop(final Activity activity) { }

   public static void onDestroy(final Activity activity) { }

   public static void onBackPressed(final Activity activity) { }

   public static void onRestart() { }

   public static void beforeLaunch() { Analytics.logEvent("Navigation", "Launch from", frontScreen); }
}
