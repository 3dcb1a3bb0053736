/*
 * Fills four int tables keyed by enum ordinals, giving each listed constant of PlaylistMode,
 * PlaylistStatus, PlaybackState and RepeatMode a number from 1 upward in the order assigned here.
 * Slots for constants that are not named keep the default 0. Because every assignment catches
 * NoSuchFieldError on its own, a constant missing from its enum at run time leaves only its own
 * slot unset and class initialization still succeeds.
 */
package com.prilezo.gujarati;

final class EnumSwitchMapsHolder {
	
	/**
	 * One slot per PlaylistMode constant; example: SEQUENTIAL's slot holds 1.
	 */
	static final int[]	$SwitchMap$com$prilezo$gujarati$PlayOrder	= new int[PlaylistMode.values().length];
	static final int[]	$SwitchMap$com$prilezo$gujarati$PlaylistError;
	static final int[]	$SwitchMap$com$prilezo$gujarati$PlaybackState;
	static final int[]	$SwitchMap$com$prilezo$gujarati$RepeatMode;

	static {
		try {
			$SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$prilezo$gujarati$PlaylistError = new int[PlaylistStatus.values().length];

		try {
			$SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];

		try {
			// Example: Preparing maps to 1, Stopped to 2, Playing to 3 and Paused to 4.
			$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
