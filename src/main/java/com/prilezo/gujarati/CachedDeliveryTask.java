package com.prilezo.gujarati;

import android.graphics.drawable.Drawable;

// Class delivers the Drawable from the cache to avoid reloading the Drawable.

final class CachedDeliveryTask implements Runnable
{
	final IconLoadTask task;
	final IconRequest request;

	CachedDeliveryTask(final IconLoadTask thisObj, final IconRequest r) {
		this.task = thisObj;
		this.request = r;
	}

	@Override
	public final void run() {
		if (this.request.target != null) {
			// The cache is read again at delivery time. If the entry was evicted or the context is
			// gone, nothing is delivered.
			final Drawable d = this.task.loader.cache.get(this.request.resourceId);

			if (d != null) {
				this.request.target.onDrawableLoaded(d);
			}
		}
	}
}
