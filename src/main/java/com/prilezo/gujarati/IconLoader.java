/*
 * Holds the state shared with IconLoadTask: a first-in, first-out request list, the Drawable
 * cache, a Handler for delivery, and weak references to the Context and the icon TypedArray. The
 * array may be collected at any time, and reloadIcons then recycles the old one and obtains a
 * fresh one from the same array resource. The loader thread is created here but not started.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final Handler handler;
    final DrawableCache cache;
    final ArrayList queue;
    final IconLoadTask loaderTask;
    WeakReference contextRef = null;
    WeakReference iconsRef = null;
    private int iconArrayId = 0;
    Thread loaderThread;

    IconLoader(final DrawableCache loadCache, final Context loadContext) {
        // new Handler() binds to the looper of the constructing thread, so this must run on a
        // thread with a looper, and deliveries run there.
        handler     = new Handler();
        loaderTask  = new IconLoadTask(this, (byte) 0);

        loaderThread = new Thread(loaderTask);

        this.cache  = loadCache;
        this.queue  = new ArrayList();

        final Resources resources;

        iconArrayId = R.array.activity_000_icons;
        contextRef  = new WeakReference(loadContext);
        resources   = loadContext.getResources();

        if (resources != null) {
            iconsRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }

    public final void recycleIcons() {
        if (iconsRef != null) {
            TypedArray icons = (TypedArray)iconsRef.get();

            if (icons != null) {
                // The reference is cleared before recycling so no caller picks up the recycled
                // array.
                iconsRef.clear();
                icons.recycle();
            }
        }
    }

    public final void reloadIcons(final Resources resources) {
        recycleIcons();

        if (resources != null) {
            iconsRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }
}
