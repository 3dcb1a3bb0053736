/*
 * Delivers a loaded icon to an ImageView only if the view still carries the Integer tag this
 * target was created with, so a view now tagged for another item keeps its image.
 */
package com.prilezo.gujarati;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ViewDrawableTarget implements DrawableTarget
{
	private final int tagValue;
	/**
	 * Held softly, so a pending load does not keep the view alive.
	 */
	private final SoftReference viewRef;

	public ViewDrawableTarget(final ImageView view, final int tag) {
		viewRef = new SoftReference(view);
		tagValue = tag;
	}

	@Override
	public final void onDrawableLoaded(final Drawable icon) {
		final ImageView view = (ImageView)viewRef.get();

		if (view != null) {
			// Verify that the loaded icon should still be associated with the view.

			final Object verifier = view.getTag();

			if (verifier != null && verifier instanceof Integer) {
				if ((Integer)verifier == tagValue) {
					// Clearing the tag means a second delivery for the same tag is ignored.
					view.setTag(null);
					view.setImageDrawable(icon);
				}
			}
		}
	}
}
