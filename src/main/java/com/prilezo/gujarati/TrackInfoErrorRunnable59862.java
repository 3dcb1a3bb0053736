/*
 * Failure path for Audio59862. It closes dialog 3, resets and prepares the track-info state
 * through the activity's own methods, sets the title and description from the item with every
 * other field blank, binds them, and opens dialog 2 under the error analytics label.
 */
package com.prilezo.gujarati;

/**
 * Fallback when track info can't be read: dialog 2 shows only the title and details.
 */
final class TrackInfoErrorRunnable59862 implements Runnable
{
	final Audio59862 activity;
	final AudioItem track;
	
	TrackInfoErrorRunnable59862(Audio59862 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void run()
	{
		// Remove the progress dialog
		this.activity.removeDialog(3);
		
		// Clear the window data
		this.activity.clearTrackInfo();
		// Here prepareTrackInfo runs before the fields are set and bound, not after as in the
		// listeners.
		this.activity.prepareTrackInfo();
		
		// Prepare the display data
		this.activity.trackInfoTitle = this.track.getTitle();
		// Empty strings are stored, not null, so no field is null when bindTrackInfo runs.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.track.getDescription();
		
		// Bind all the data
		this.activity.bindTrackInfo();
		
		// Show the dialog
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		
		// Log an analytics event
		Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
