/*
 * Exposes only cancellation. TrackInfoCancelListener59866 calls it with true so a running fetch
 * may be interrupted.
 */
package com.prilezo.gujarati;

/**
 * A running track-info fetch (MetadataTask, RemoteInfoTask, InfoFetchTask) as the activities hold
 * it: they only cancel it. AsyncTask's own cancel(boolean) implements this.
 */
public interface TrackInfoTask
{
	boolean cancel(boolean mayInterruptIfRunning);
}
