/*
 * Reads the player type preference by its enum name, defaulting to STREAM; a stored name that
 * matches no PlayerType makes valueOf throw IllegalArgumentException.
 */
package com.prilezo.gujarati;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, read from the default shared preferences.
 */
public final class PodcastPreferences
{
   /**
    * Preference key whose value is a PlayerType name.
    */
   static final String PLAYER_TYPE = "player_type"; //$NON-NLS-1$

   /**
    * The player type stored under its enum name; STREAM, the only type, when none is stored.
    */
   public static PlayerType getPlayerType(final Context context)
   {
      return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYER_TYPE, PlayerType.STREAM.name()));
   }
}
