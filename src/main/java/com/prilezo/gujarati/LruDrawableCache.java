/*
 * Caches icons as bitmaps in an LRU store and turns them back into Drawables on read, using
 * resources from a weakly held Context.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

// Class adapts Picasso LruCache for generic Drawables
// The Drawables are converted to bitmaps to be compatible with the Picasso LruCache.

public final class LruDrawableCache implements DrawableCache
{
	/**
	 * Used only to get Resources for wrapping bitmaps; it is held weakly so the cache does not
	 * keep the Context alive.
	 */
	private WeakReference contextRef = null;
	private final LruCache lruCache;

	public LruDrawableCache(final Context iconContext) {
		this.lruCache = new LruCache(iconContext);
		this.contextRef = new WeakReference(iconContext);
	}

	@Override
	public Drawable get(final int resourceId) {
		Drawable d = null;

		Bitmap img = lruCache.get(Integer.toString(resourceId));
		final Context context = (this.contextRef != null) ? (Context)this.contextRef.get() : null;
		final Resources resources = (context != null) ? context.getResources() : null;

		if (img != null && resources != null) {
			d = new BitmapDrawable(resources ,img);
		}

		return d;
	}

	@Override
	public void put(final int resourceId, final Drawable icon) {
		Bitmap img = null;

		// A bitmap drawable is stored through its own bitmap, with no drawing.
		if (icon instanceof BitmapDrawable) {
			img = ((BitmapDrawable)icon).getBitmap();
		}
		else {
			// Drawables without an intrinsic size report -1, and max with 1 turns that into a 1x1
			// bitmap, so createBitmap always gets a positive size.
			final int w = Math.max(icon.getIntrinsicWidth(), 1);
			final int h = Math.max(icon.getIntrinsicHeight(), 1);

			img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			final Canvas canvas = new Canvas(img);

			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
		}

		if (img != null) {
			lruCache.set(Integer.toString(resourceId), img);
		}
	}

	@Override
	public boolean contains(int resourceId)
	{
		// Presence is checked with a full lookup of the same string key.
		return (lruCache.get(Integer.toString(resourceId)) != null);
	}
}
