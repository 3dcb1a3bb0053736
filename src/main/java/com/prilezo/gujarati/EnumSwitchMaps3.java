/*
 * Builds four lookup tables, one each for PlaylistMode, PlaylistStatus, PlaybackState and
 * RepeatMode, that turn a constant's ordinal into a fixed case number counting from 1 in the order
 * listed. A switch can then branch on these numbers, which stay the same even if the enums'
 * declaration order changes. Every table is filled once, when the class is initialised.
 */
package com.prilezo.gujarati;

final class EnumSwitchMaps3 {
  /**
   * Despite its name, this table is sized and indexed by PlaylistMode; for example, SEQUENTIAL
   * maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$prilezo$gujarati$ShuffleMode = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$prilezo$gujarati$PlaylistError;
  static final int[] $SwitchMap$com$prilezo$gujarati$PlaybackState;
  static final int[] $SwitchMap$com$prilezo$gujarati$RepeatMode;

  static {
    // Each store catches NoSuchFieldError, so a constant that no longer exists is skipped and its
    // slot keeps 0. Class initialisation does not fail.
    try {
      $SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prilezo$gujarati$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // Despite its name, this table is sized and indexed by PlaylistStatus; any ordinal not set
    // below stays 0.
    $SwitchMap$com$prilezo$gujarati$PlaylistError = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$prilezo$gujarati$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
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
