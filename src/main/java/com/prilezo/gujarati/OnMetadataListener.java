/*
 * Callback through which a metadata read hands its TrackMetadata result back, as
 * MetadataTrackInfoListener59854 does.
 */
package com.prilezo.gujarati;

public interface OnMetadataListener
{
	/**
	 * MetadataTask and RemoteInfoTask call this on the main thread, and not once they are cancelled.
	 * The metadata is TrackMetadata.empty() when no tags could be read.
	 */
	void onMetadata(TrackMetadata metadata);
}
