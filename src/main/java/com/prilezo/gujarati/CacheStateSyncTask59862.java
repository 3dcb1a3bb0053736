/*
 * Runs one background pass over the Audio59862 playlist, comparing each item with its cache
 * service entry and with the audio service's current track. Stale downloaded flags are cleared,
 * QUEUED remote items are restarted, and PLAYING or STREAMING entries that are no longer current
 * become STOPPED, while the current item gets its live playing, streaming or paused state. Without
 * an audio service only the downloaded flags are checked. onPostExecute then refreshes the list
 * adapter on the UI thread if any entry changed.
 */
package com.prilezo.gujarati;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache service's per-URL download and playback states with the activity's
 * playlist; the Boolean result tells onPostExecute whether the list needs redrawing.
 */
final class CacheStateSyncTask59862 extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Must be set before execute(); doInBackground reads it with no null check.
	 */
	Audio59862 activity;
	
	/**
	 * Runs on the worker thread; AsyncTask hands the returned Boolean to onPostExecute, or to
	 * onCancelled if the task was cancelled.
	 */
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Do nothing without a playlist or a cache service
		if ( activity.playlist == null || activity.audioCacheService == null )
		{
			// False means no adapter refresh.
			return new Boolean(false);
		}
		
		// Read the cache preferences
		boolean individualOnly = CachePreferences.isCacheEnabled();
		// Both preferences are read once, so the whole pass uses one consistent setting.
		boolean queueDownloads = CachePreferences.isAutoCacheEnabled();
		
		// Track whether any cache state changed
		boolean changed = false;
		
		// Without an audio service only downloaded flags are reconciled; playback states are left
		// as they are.
		if ( activity.audioService != null )
		{
			// Is the currently playing audio in the playlist?
			boolean itemInPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				
			// Get the currently playing audio
			AudioItem playingItem = (itemInPlaylist == true ? activity.audioService.getCurrentItem() : AudioItem.empty());
		
			// Size is taken once before the loop, so the pass visits only the indexes present at
			// its start.
			int count = activity.playlist.size();
			
			// Cancellation is checked before each item, so updates already made on a cancelled
			// pass stay applied.
			for ( int n = 0; n < count && !isCancelled(); n++ )
			{
				// Get the item
				AudioItem item = activity.playlist.getItem(n);
				
				// For each item: clear stale downloaded flags, restart queued downloads that are
				// marked and idle (this restart does not set changed), then fix playback states.
				if ( item != null )
				{
					// Get the audio URL
					String url = item.getUri();
			
					// Does this item match the one currently playing?
					boolean itemPlaying = item.isSameTrack(playingItem);
					
					// Was the item previously cached or playing?
					if ( activity.audioCacheService.contains(url) == true )
					{
						// Get the cache item
						CacheItem cacheItem = activity.audioCacheService.getItem(url);
						
						// Was the item previously cached as a download?
						if ( cacheItem.isDownloaded() == true )
						{
							// Is the item still marked as downloaded?
							if ( individualOnly == true && activity.isItemActive(url) == true )
							{
								// Keep this item as the downloaded state
							}
							else
							{
								// Reset the downloaded state
								activity.audioCacheService.setDownloaded(url, false);
								// Since isCacheEnabled always returns true, whether the flag
								// survives depends only on isItemActive(url).
								changed = true;
							}
						}
						
						// Get the cache state
						CacheState cacheState = cacheItem.getStatus();
						
						// Was the item previously queued?
						if ( queueDownloads == true && cacheState == CacheState.QUEUED )
						{
							// Is this track marked for download?
							if ( item.isDownloadable() == true )
							{
								// Is this a remote track?
								if ( item.getTrackType().isLocal() == false )
								{
									// Start the download capture task
									activity.audioCacheService.startDownload(item.getUri(), false, false);
								}
							}
						}
						
						// Was the item previously playing or streaming?
						else if ( cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING )
						{
							// Is the item no longer the one playing?
							if ( itemInPlaylist == false || itemPlaying == false )
							{
								// We'll set the state to stopped
								activity.audioCacheService.setStatus(url, CacheState.STOPPED);
								// Includes the case where the service plays a different playlist,
								// which makes every item "not playing".
								changed = true;
							}
						}
					}
					
					// Does this item match the one currently playing?
					if ( itemInPlaylist == true && itemPlaying == true )
					{
						// Mark the item appropriately
						if ( activity.audioService.isPlaying() == true )
						{
							// Set the cache state depending on whether we're streaming or not
							if ( activity.audioService.isStreaming() == true )
							{
								// Set on every pass for the current item, so changed is true while
								// anything plays or pauses, even when the state was already the
								// same.
								activity.audioCacheService.setStatus(url, CacheState.STREAMING);
								changed = true;
							}
							else
							{
								// A playing track that is not streaming is marked PLAYING;
								// isStreaming is consulted only while isPlaying is true.
								activity.audioCacheService.setStatus(url, CacheState.PLAYING);
								changed = true;
							}
						}
						else if ( activity.audioService.isPaused() == true )
						{
							// Example: the current item was STREAMING and the service is now
							// paused; the earlier block left it alone because it is still current,
							// and this branch writes PAUSED. When the track is neither playing nor
							// paused, no status is written and its entry keeps its previous value.
							activity.audioCacheService.setStatus(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		}
		else
		{
			// This branch never calls startDownload or setStatus, so QUEUED entries wait until a
			// pass runs with the audio service present.
			int count = activity.playlist.size();
			
			// Same per-item cancellation check as the main loop.
			for ( int n = 0; n < count && !isCancelled(); n++ )
			{
				// Get the item
				AudioItem item = activity.playlist.getItem(n);
				
				// Null playlist slots are skipped without affecting changed.
				if ( item != null )
				{
					// Get the audio URL
					String url = item.getUri();
				
					// Was the item previously cached?
					if ( activity.audioCacheService.contains(url) == true )
					{
						// Get the cache item
						CacheItem cacheItem = activity.audioCacheService.getItem(url);
						
						// Was the item previously cached as a download?
						if ( cacheItem.isDownloaded() == true )
						{
							// Is the item still marked as downloaded?
							if ( individualOnly == true && activity.isItemActive(url) == true )
							{
								// Keep this item as the downloaded state
							}
							else
							{
								// Reset the downloaded state
								activity.audioCacheService.setDownloaded(url, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		// Report whether anything changed
		return new Boolean(changed);
	}
	
	/**
	 * Empty, so a cancelled pass never refreshes the adapter even if it changed entries; the
	 * redraw waits for a later completed pass that reports a change.
	 */
	@Override
	protected void onCancelled()
	{
	}
	
	/**
	 * AsyncTask runs this on the UI thread, so touching the adapter here is allowed.
	 */
	@Override
	protected void onPostExecute(Boolean changed)
	{
		// Nothing to do here if the task was cancelled
		if ( isCancelled() == true )
		{
			// Checked again here because cancel() may be called after doInBackground has returned.
			return;
		}
		
		// Update the current view if needed
		if ( changed == true )
		{
			// Assumes the list adapter is a BaseAdapter; the cast throws otherwise.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			
			// A null adapter skips the refresh.
			if ( adapter != null )
			{
				// Redraws the visible rows from the adapter's data.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
