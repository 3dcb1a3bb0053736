/*
 * Holds static lookup tables that turn an enum constant's ordinal into a case number from 1
 * upward, in the order assigned below, for switches reading table[value.ordinal()]. There is one
 * table each for PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode, and any slot never
 * assigned holds 0.
 */
package com.prilezo.gujarati;

/**
 * Ordinal lookup tables used by switch statements over the player enums.
 */
final class EnumOrdinalMapsCopy {
    /**
     * The name says shuffle mode, but the size and index come from PlaylistMode: SEQUENTIAL gives
     * 1 and SHUFFLE gives 2.
     */
    static final int[] $SwitchMap$com$prilezo$gujarati$ShuffleMode = new int[PlaylistMode.values().length];
    /**
     * Uses PlaylistStatus ordinals; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1 to 3,
     * and any other status stays 0.
     */
    static final int[] $SwitchMap$com$prilezo$gujarati$StorageError;
    static final int[] $SwitchMap$com$prilezo$gujarati$PlaybackState;
    static final int[] $SwitchMap$com$prilezo$gujarati$RepeatMode;

    static {
        // A separate try around each store means a constant missing from the enum at run time
        // raises NoSuchFieldError. The error is swallowed and that one slot stays 0, while later
        // stores still run.
        try {
            $SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$prilezo$gujarati$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // Example: RepeatMode.ALL_TRACKS later maps to 3 and Paused here to 4, independent of
            // where they sit in their enums.
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
