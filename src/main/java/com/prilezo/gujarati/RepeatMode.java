package com.prilezo.gujarati;

/**
 * What happens at the end of a track or of the playlist. Names are persisted under "REPEAT_MODE",
 * so they must not be renamed.
 */
public enum RepeatMode
{
	/** Playback ends after the last track. */
	OFF,
	/** A completed track plays again. */
	ONE_TRACK,
	/** After the last track playback wraps to the first. */
	ALL_TRACKS
}
