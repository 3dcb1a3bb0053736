package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset; the horizontal scroll is always set to 0.
 */
final class ScrollToPositionRunnable2 implements Runnable
{
	final Audio59862 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(Audio59862 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run()
	{
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
