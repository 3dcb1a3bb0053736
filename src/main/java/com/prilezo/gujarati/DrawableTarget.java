/*
 * Callback that receives a loaded Drawable; icon requests deliver their result through it.
 */
package com.prilezo.gujarati;

import android.graphics.drawable.Drawable;

public interface DrawableTarget
{
	void onDrawableLoaded(Drawable icon);
}
