/*
 * Holds the same four ordinal-indexed tables as EnumSwitchMaps, with the same case numbers: 1
 * upward for the listed constants and 0 for any constant not listed. Every assignment is wrapped
 * so that a NoSuchFieldError for a constant missing at run time is swallowed and leaves that slot
 * at 0, and class initialization still completes. Both tables are built when the class is first
 * initialized; no values change after that.
 */
package com.prilezo.gujarati;

final class EnumSwitchMapsAlt
{
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$prilezo$gujarati$ShuffleMode[];
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING
     * 3.
     */
    static final int $SwitchMap$com$prilezo$gujarati$StorageError[];
    /**
     * Indexed by PlaybackState ordinal: Preparing gives 1, Stopped 2, Playing 3 and Paused 4.
     */
    static final int $SwitchMap$com$prilezo$gujarati$PlaybackState[];
    /**
     * Indexed by RepeatMode ordinal: OFF gives 1, ONE_TRACK 2 and ALL_TRACKS 3.
     */
    static final int $SwitchMap$com$prilezo$gujarati$RepeatMode[];
    
    static {
        // The lookup is by ordinal, so reordering an enum's constants changes which slot each
        // number lands in, but not the number each constant maps to.
        $SwitchMap$com$prilezo$gujarati$ShuffleMode = new int[PlaylistMode.values().length];
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        $SwitchMap$com$prilezo$gujarati$StorageError = new int[PlaylistStatus.values().length];
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        $SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError9) {}
        $SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            EnumSwitchMapsAlt.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError12) {}
    }
}
