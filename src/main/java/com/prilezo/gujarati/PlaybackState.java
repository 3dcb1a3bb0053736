/*
 * The player's four states. Playlist starts in Stopped and maps a null state to Stopped.
 */
package com.prilezo.gujarati;

/**
 * State of the player. Sent in broadcasts by name(), so the mixed-case names are part of the
 * protocol.
 */
public enum PlaybackState
{
	Preparing,
	Playing,
	Paused,
	Stopped
}
