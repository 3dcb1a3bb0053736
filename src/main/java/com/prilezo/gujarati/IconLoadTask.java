/*
 * Background worker that drains the loader's request list from the front until it is empty. A
 * request is served from the cache when possible; otherwise the icon is read from the loader's
 * TypedArray, cached and delivered. Deliveries are posted to the loader's Handler, so targets are
 * called on that handler's thread, not on the worker thread.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoadTask implements Runnable
{
	final IconLoader loader;

	private IconLoadTask(final IconLoader owner) { this.loader = owner; }

	IconLoadTask(final IconLoader owner, final byte b) { this(owner); }

	@Override
	public final void run() {
		synchronized (this) {
			while (loader.queue.size() > 0) {
				IconRequest r = (IconRequest)loader.queue.remove(0);

				if (r != null) {
					// Both checks are needed because an entry can be present while get still
					// yields null, for example when LruDrawableCache's context has been collected.
					if (loader.cache.contains(r.resourceId) && loader.cache.get(r.resourceId) != null) {
						// Retrieve the cached Drawable and deliver it.

						loader.handler.post(new CachedDeliveryTask(this, r));
					}
					else {
						Context context = null;

						if (loader.contextRef != null) {
							context = (Context)loader.contextRef.get();
						}

						TypedArray icons = null;

						if (loader.iconsRef != null) {
							icons = (TypedArray)loader.iconsRef.get();
						}

						if (icons == null && context != null) {
							loader.reloadIcons(context.getResources()); // Reloads if GC'd

							if (loader.iconsRef != null) {
								icons = (TypedArray)loader.iconsRef.get();
							}
						}

						// The index must lie between 0 and 0xFFFFFE and below the array length:
						// with 12 icons, index 12 is skipped. A request that fails any check gets
						// no callback.
						if (context != null && icons != null && r != null && (r.resourceId >= 0 && r.resourceId < 0xFFFFFF) && (r.resourceId < icons.length())) {
							// Load the icon, cache it and deliver it.

							try {
								Drawable d = icons.getDrawable(r.resourceId);

								if (d != null) {
									loader.cache.put(r.resourceId, d);
									loader.handler.post(new DrawableDeliveryTask(this, r, d));
								}
							} catch (Resources.NotFoundException e) {}
						}
					}
				}
			}
		}
	}
}
