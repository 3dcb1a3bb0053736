package com.prilezo.gujarati;

import android.graphics.drawable.Drawable;

// Class delivers the Drawable with the dispatcher thread to ensure thread safety.

final class DrawableDeliveryTask implements Runnable
{
	final IconLoadTask task;
	final IconRequest request;
	/**
	 * The loaded drawable is handed over directly, not read back from the cache.
	 */
	final Drawable drawable;

	DrawableDeliveryTask(final IconLoadTask thisObj, final IconRequest r, final Drawable d) {
		this.task = thisObj;
		this.request = r;
		this.drawable = d;
	}

	// The dispatcher thread ensures that the target gets the drawable.

	@Override
	public final void run() {
		// Runs on the handler's thread; requests without a target are skipped.
		if (this.request.target != null) {
			this.request.target.onDrawableLoaded(this.drawable);
		}
	}
}
