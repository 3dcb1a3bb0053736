/*
 * Decides once per instance whether an activity should use home-as-up, then returns the cached
 * answer on every later call.
 */
package com.prilezo.gujarati;

import android.app.Activity;

public final class HomeAsUpChecker
{
    private boolean homeAsUp;
    private boolean initialized;
    
    public boolean shouldUseHomeAsUp(final Activity activity, final String s) {
        if (!this.initialized) {
            final String message = "shouldUseHomeAsUp called from " + activity;
            // The result is true unless s equals "none" and the activity has no parent intent;
            // later calls ignore both arguments.
            this.homeAsUp = (!"none".equals(s) || ActivityUtils.getParentIntent(activity) != null);
            this.initialized = true;
        }
        return this.homeAsUp;
    }
}
