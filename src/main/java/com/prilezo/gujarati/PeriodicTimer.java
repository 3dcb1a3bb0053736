/*
 * Drives a repeating tick through a main-looper Handler. start posts the tick after one interval.
 * Each tick runs the wrapped Runnable and posts itself again. stop clears the flag and removes the
 * pending post. Because the tick checks running itself, a tick that fires after stop does nothing.
 */
package com.prilezo.gujarati;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable every 500 ms on the main thread while started. Used to make the current time
 * blink while playback is paused.
 */
public final class PeriodicTimer
{
	/** Delay before the first run and between runs, in milliseconds. */
	static final long INTERVAL_MS = 500;

	/**
	 * Bound to the main looper, so the Runnable runs on the main thread whichever thread builds or
	 * starts the timer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable runnable;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (running) {
				runnable.run();
				// Reposted after the run, so a slow runnable never stacks up pending ticks.
				handler.postDelayed(this, INTERVAL_MS);
			}
		}
	};

	public PeriodicTimer(final Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * Starts the timer. Calling it while running does nothing, so no second chain of ticks starts.
	 */
	public void start() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, INTERVAL_MS);
		}
	}

	/**
	 * Stops the timer and drops the pending tick. Safe when not running.
	 */
	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
