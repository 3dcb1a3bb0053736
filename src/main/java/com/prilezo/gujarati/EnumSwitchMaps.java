/*
 * Builds four int tables, each indexed by an enum constant's ordinal(), that give each listed
 * constant a fixed case number counting up from 1. Each array is sized by values().length, so any
 * constant not listed reads 0. Each assignment sits in its own try that swallows NoSuchFieldError,
 * so a constant missing at run time leaves its slot at 0 instead of failing class initialization.
 * The ShuffleMode table is indexed by PlaylistMode and the StorageError table by PlaylistStatus.
 */
package com.prilezo.gujarati;

final class EnumSwitchMaps
{
    /**
     * Indexed by PlaylistMode ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$prilezo$gujarati$ShuffleMode[];
    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2 and ERROR_EXPANDING
     * 3; every other status reads 0.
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
        // For example, if PlaylistMode declared exactly SEQUENTIAL and then SHUFFLE, this table
        // would end up as {1, 2}.
        $SwitchMap$com$prilezo$gujarati$ShuffleMode = new int[PlaylistMode.values().length];
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError2) {}
        $SwitchMap$com$prilezo$gujarati$StorageError = new int[PlaylistStatus.values().length];
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError5) {}
        $SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError9) {}
        $SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            EnumSwitchMaps.$SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError12) {}
    }
}
