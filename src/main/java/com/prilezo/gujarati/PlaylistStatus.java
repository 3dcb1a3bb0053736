/*
 * Lifecycle values for a manager's playlist: load outcomes, then the expanding and saving phases,
 * each with a running, a done and an error constant; loading and expanding also have a cancelled
 * one.
 */
package com.prilezo.gujarati;

/**
 * What a playlist manager is doing or has last done with its playlist. The managers persist the
 * names in their SharedPreferences under "STATUS" and send them in the STATUS extra, so the
 * constants must not be renamed.
 */
public enum PlaylistStatus
{
	/** Nothing stored yet. */
	UNKNOWN,
	LOADING,
	/** Loaded, and the file was young enough. */
	FRESH,
	/** The file was older than the maximum age (or saved in the future); it was not used. */
	STALE,
	/** There was no playlist file. */
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
