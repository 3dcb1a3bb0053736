/*
 * Lets a screen cancel a background task without knowing its type. The argument decides whether a
 * running task may be interrupted.
 */
package com.prilezo.gujarati;

/**
 * A background task that a screen holds so that it can cancel it when it stops. An AsyncTask
 * subclass implements it as it is, through AsyncTask.cancel(boolean).
 */
public interface PendingTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
