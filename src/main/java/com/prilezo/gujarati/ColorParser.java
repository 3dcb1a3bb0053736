/*
 * Single static entry point for colour parsing, which passes the string straight to
 * android.graphics.Color.parseColor.
 */
package com.prilezo.gujarati;

import android.graphics.Color;

/**
 * Colour strings of the form "#rrggbb" or "#aarrggbb".
 */
public final class ColorParser
{
   /**
    * Throws IllegalArgumentException for a string that is no colour.
    */
   public static int parseColor(final String color)
   {
      return Color.parseColor(color);
   }
}
