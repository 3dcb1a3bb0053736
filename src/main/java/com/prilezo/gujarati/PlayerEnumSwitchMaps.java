/*
 * Holds four static tables, filled once at class initialization, that map enum ordinals to case
 * numbers starting at 1. Unlisted constants stay 0. Every assignment is wrapped in its own try, so
 * a constant absent at run time (NoSuchFieldError) leaves just that slot at 0 rather than failing
 * initialization.
 */
package com.prilezo.gujarati;

final class PlayerEnumSwitchMaps {

    /**
     * Allocated in its declaration, sized by PlaylistMode.values(): SEQUENTIAL reads 1, SHUFFLE
     * reads 2 and any other mode reads 0.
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
        // Indexed by PlaylistStatus ordinals: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING give
        // 1, 2 and 3, and any other status gives 0.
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
        // Example: PlaybackState.Paused gives 4 and Preparing gives 1, regardless of where they
        // sit in the enum.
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
        // Created before its entries are written; OFF reads 1, ONE_TRACK 2 and ALL_TRACKS 3.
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
