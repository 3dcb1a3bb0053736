package com.prilezo.gujarati;

/**
 * Why a playlist moves to its next track; see Playlist.advance(AdvanceReason).
 */
public enum AdvanceReason
{
	/** The user asked for the next track. */
	MANUAL,
	/** The current track completed. */
	AUTOMATIC
}
