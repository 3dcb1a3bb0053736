/*
 * Turns stream info received for a track into the activity's track-info fields, then shows the
 * info dialog. It removes dialog 3 and clears the fields, then builds the title and a multi-line
 * status block from the info. It blanks the artist, album and year, binds the data and sets
 * showingTrackInfo, then calls prepareTrackInfo before showDialog(2).
 */
package com.prilezo.gujarati;

final class StreamInfoListener implements OnStreamInfoListener
{
	final Audio59862 activity;
	final AudioItem track;
	
	StreamInfoListener(Audio59862 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public void onStreamInfo(StreamInfo info)
	{
		// Remove the progress dialog
		this.activity.removeDialog(3);
		
		// Clear the window data
		this.activity.clearTrackInfo();
		
		// Did we get any information?
		if ( info == null || info == StreamInfo.empty() )
		{
			// A null info, or one equal to StreamInfo.empty(), falls back to the plain track title
			// with an empty status block.
			this.activity.trackInfoTitle = this.track.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		else
		{
			// Get the line separator
			String newLine = System.getProperty("line.separator");
			
			// Prepare the non-Shoutcast information
			if ( info.getSongTitle().length() > 0 )
			{
				// A non-empty song title goes below the track title after a blank line: title A
				// and song B give A, two line separators, then B.
				this.activity.trackInfoTitle = this.track.getTitle() + newLine + newLine + info.getSongTitle();
			}
			else
			{
				this.activity.trackInfoTitle = this.track.getTitle();
			}
			
			// Prepare the Shoutcast information
			StringBuilder builder = new StringBuilder();
			
			// Status
			if ( info.getStatus() != 0 )
			{
				// Any non-zero status counts as online; only zero gives the offline text.
				builder.append(activity.getString(R.string.metadata_status_online)).append(newLine);
			}
			else
			{
				builder.append(activity.getString(R.string.metadata_status_offline)).append(newLine);
			}
			
			builder.append(activity.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(newLine);
			builder.append(activity.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newLine);
			builder.append(activity.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newLine);
			// The bitrate line gets no trailing separator, so the block does not end with an empty
			// line.
			builder.append(activity.getString(R.string.metadata_bitrate, info.getBitrate()));
			
			this.activity.trackInfoShoutcast = builder.toString();
		}
		
		// We're not using the metadata here
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		
		// Bind all the data
		this.activity.trackInfoDescription = this.track.getDescription();
		this.activity.bindTrackInfo();
		
		// Show the dialog
		this.activity.showingTrackInfo = true;
		this.activity.prepareTrackInfo();
		this.activity.showDialog(2);
		
		// Log an analytics event
		Analytics.trackEvent("Audio", "Show Track Info", "7.html");
	}
}
