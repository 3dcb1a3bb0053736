/*
 * Load mode of a Playlist; PlaylistStore saves its name and reads it back with valueOf.
 */
package com.prilezo.gujarati;

/**
 * How a built playlist is loaded. Only AUTOMATIC is used.
 */
public enum PlaylistLoadMode
{
	AUTOMATIC
}
