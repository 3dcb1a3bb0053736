/*
 * Static int tables map each enum constant's ordinal to a small case number, counting from 1 in
 * the order assigned below, so a switch can branch on table[value.ordinal()]. Four tables cover
 * PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode, and every slot left unassigned stays
 * 0.
 */
package com.prilezo.gujarati;

/**
 * Ordinal lookup tables used by switch statements over the player enums.
 */
final class EnumOrdinalMaps {
    /**
     * Named for shuffle mode but sized and indexed by PlaylistMode: SEQUENTIAL maps to 1 and
     * SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$prilezo$gujarati$ShuffleMode = new int[PlaylistMode.values().length];
    /**
     * Indexed by PlaylistStatus ordinals; only the three error constants get numbers, so any other
     * status reads 0.
     */
    static final int[] $SwitchMap$com$prilezo$gujarati$StorageError;
    static final int[] $SwitchMap$com$prilezo$gujarati$PlaybackState;
    static final int[] $SwitchMap$com$prilezo$gujarati$RepeatMode;

    static {
        // Each store has its own try. A constant absent from the enum at run time throws
        // NoSuchFieldError, which is ignored, leaving only that slot at 0 while the rest still
        // fill in.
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
            // Example: PlaybackState.Paused gives table[Paused.ordinal()] == 4, whatever its
            // position in the enum.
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
