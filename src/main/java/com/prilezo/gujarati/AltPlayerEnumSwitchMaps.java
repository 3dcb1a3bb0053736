/*
 * Builds four static lookup tables, once when the class initializes, that turn an enum constant's
 * ordinal into a fixed case number counting from 1. A constant that is not listed keeps the
 * default 0. Each write sits in its own try, so a constant missing at run time (NoSuchFieldError)
 * only leaves its slot at 0 and does not abort class initialization.
 */
package com.prilezo.gujarati;

final class AltPlayerEnumSwitchMaps {

    /**
     * Holds no state; every table is static.
     */
    AltPlayerEnumSwitchMaps() {
    }

    /**
     * Sized and indexed by PlaylistMode ordinals: SEQUENTIAL gives 1, SHUFFLE gives 2 and any
     * other mode gives 0.
     */
    static final int $SwitchMap$com$prilezo$gujarati$PlayOrder[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$prilezo$gujarati$StorageError[];
    static final int $SwitchMap$com$prilezo$gujarati$PlaybackState[];
    static final int $SwitchMap$com$prilezo$gujarati$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        // Indexed by PlaylistStatus ordinals; only the three ERROR_ statuses get nonzero values,
        // so every other status reads 0.
        $SwitchMap$com$prilezo$gujarati$StorageError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order, whatever their
        // ordinal positions are.
        $SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; sizing the array from values() keeps
        // every ordinal in range.
        $SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
