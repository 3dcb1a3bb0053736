/*
 * Starts screens either from a ready Intent or by resolving a class name under the calling
 * activity's package at run time. Activity subclasses are launched with an Intent that clears the
 * stack above an existing instance. Any other class is instantiated and driven through its
 * runIntent methods. Both launch paths call LifecycleHelper.beforeLaunch right before
 * startActivity.
 */
package com.prilezo.gujarati;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(final Activity activity, final Intent intent) { LifecycleHelper.beforeLaunch(); activity.startActivity(intent); }

    public static void launchByName(final Activity activity, final String className, final String logClass) {
        // The name is relative to the activity's package: with package com.prilezo.gujarati and
        // className Settings, the result is com.prilezo.gujarati.Settings.
        final String fullClassName =  activity.getPackageName() + '.' + className;

        try {
            final Class<?> activityClass = Class.forName(fullClassName);

            if (Activity.class.isAssignableFrom(activityClass)) {
                // Create and launch the intent.

                final Intent itl = new Intent(activity, activityClass);

                // FLAG_ACTIVITY_CLEAR_TOP makes an activity already in the task come forward with
                // the activities above it finished, instead of a second copy being stacked.
                itl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.beforeLaunch(); activity.startActivity(itl);
            }
            else {
                // Launch the class logic.

                final Object instance = activityClass.newInstance();

                // newInstance needs a no-argument constructor. Every declared method named
                // runIntent is invoked with the activity, and each call that returns without
                // throwing is logged under logClass.
                for (final Method m : activityClass.getDeclaredMethods()) {
                    if (m.getName().equals("runIntent")) {
                        try {
                            m.invoke(instance, activity);
                            Analytics.trackActivity(logClass);
                        }
                        catch (InvocationTargetException e) { }
                    }
                }
            }
        }
        catch (ClassNotFoundException e) {
            final String errorMessage = "Unknown class '" + fullClassName + "' for '" + logClass + "' activity.";
        }
        catch (IllegalAccessException | InstantiationException e) { }
    }
}
