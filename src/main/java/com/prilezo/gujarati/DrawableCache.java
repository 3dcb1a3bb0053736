/*
 * Drawable store keyed by icon index, which the icon loader uses to avoid loading an icon again.
 */
package com.prilezo.gujarati;

import android.graphics.drawable.Drawable;

public interface DrawableCache
{
	Drawable get(int resourceId);
	void put(int resourceId, Drawable icon);
	boolean contains(int resourceId);
}
