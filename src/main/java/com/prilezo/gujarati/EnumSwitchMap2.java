/*
 * Holds the same enum-to-case-number tables as EnumSwitchMap: one int array per enum, indexed by
 * ordinal(), with listed constants numbered from 1 and all others left at 0. The arrays are filled
 * once in the static block, when the class is first used, and are read by switch statements that
 * test these numbers.
 */
package com.prilezo.gujarati;

final class EnumSwitchMap2
{
  /**
   * Length follows PlaylistMode.values(), so adding a mode grows the table, and the new slot stays
   * 0 until listed below.
   */
  static final int[] $SwitchMap$com$prilezo$gujarati$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$prilezo$gujarati$StorageError;
  static final int[] $SwitchMap$com$prilezo$gujarati$PlaybackState;
  static final int[] $SwitchMap$com$prilezo$gujarati$RepeatMode;
  
  static
  {
    try
    {
      // The NoSuchFieldError catch isolates each constant; a constant absent at run time leaves
      // its slot at 0 and the remaining entries are still filled.
      $SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {}
    // Filled only for the three error statuses, numbered 1 to 3 in the order saving, loading,
    // expanding.
    $SwitchMap$com$prilezo$gujarati$StorageError = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError5) {}
    // Four PlaybackState constants are numbered 1 to 4, Preparing through Paused.
    $SwitchMap$com$prilezo$gujarati$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError6) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError7) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError8) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError9) {}
    // Three RepeatMode constants are numbered 1 to 3, OFF through ALL_TRACKS.
    $SwitchMap$com$prilezo$gujarati$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError10) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError11) {}
    try
    {
      $SwitchMap$com$prilezo$gujarati$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError12) {}
  }
}
