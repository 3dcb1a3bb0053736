package com.prilezo.gujarati;

/**
 * Order in which a playlist is played. Names are persisted under "PLAYLIST_MODE", so they must not
 * be renamed.
 */
public enum PlaylistMode
{
	/** Items play in list order. */
	SEQUENTIAL,
	/** Items play in the playlist's shuffled play order. */
	SHUFFLE
}
