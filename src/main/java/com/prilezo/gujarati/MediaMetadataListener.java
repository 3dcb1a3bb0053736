package com.prilezo.gujarati;

/**
 * Fills the track-info fields from media metadata and shows dialog 2; null metadata leaves artist,
 * album and year as empty strings.
 */
final class MediaMetadataListener implements OnMetadataListener
{
	final Audio59862 activity;
	final AudioItem track;
	
	MediaMetadataListener(Audio59862 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void onMetadata(TrackMetadata metadata)
	{
		// Remove the progress dialog
		this.activity.removeDialog(3);
		
		// Clear the window data
		this.activity.clearTrackInfo();
		
		this.activity.trackInfoTitle = this.track.getTitle();
		
		// Did we get the metadata?
		if ( metadata != null )
		{
			this.activity.trackInfoArtist = metadata.getArtist();
			this.activity.trackInfoAlbum = metadata.getAlbum();
			this.activity.trackInfoYear = metadata.getYear();
		}
		else
		{
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		
		// We're not using Shoutcast metadata here
		this.activity.trackInfoShoutcast = "";
		
		// Bind all the data
		this.activity.trackInfoDescription = this.track.getDescription();
		this.activity.bindTrackInfo();
		
		// Show the dialog
		this.activity.showingTrackInfo = true;
		this.activity.prepareTrackInfo();
		// Same order as the stream-info listener: set fields, bind, set showingTrackInfo, prepare,
		// then show.
		this.activity.showDialog(2);
		
		// Log an analytics event
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
