/*
 * One static helper, used for seek-bar progress and time labels.
 */
package com.prilezo.gujarati;

/**
 * Track times as the music controls show them.
 */
public final class TimeFormatter
{
   /**
    * Milliseconds as "m:ss"; "0:00" for 0 or less.
    */
   public static String format(final int ms)
   {
      if (ms <= 0)
      {
         return "0:00"; //$NON-NLS-1$
      }
      // Fractions of a second are dropped and minutes do not wrap into hours, e.g. 3725000 ms
      // gives 62:05.
      final int seconds = ms / 1000;
      final int s = seconds % 60;
      return (seconds / 60) + (s < 10 ? ":0" : ":") + s; //$NON-NLS-1$ //$NON-NLS-2$
   }
}
