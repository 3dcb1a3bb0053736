/*
 * Holds Audio59862 and a ScrollView and, when run, scrolls the view to the activity's
 * trackInfoScrollY as it stands at that moment, not as it was when this was built.
 */
package com.prilezo.gujarati;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset; the horizontal scroll is always set to 0.
 */
final class ScrollToPositionRunnable59862 implements Runnable
{
	final Audio59862 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable59862(Audio59862 activity, ScrollView scrollView)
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
