/*
 * Ends a failed Audio59866 lookup with a toast. Unlike TrackInfoErrorTask59866, it does not clear
 * trackInfoTask or trackInfoItem and opens no dialog.
 */
package com.prilezo.gujarati;

import android.widget.Toast;

/**
 * Failure path: dismisses dialog 3 and shows a long toast. No track-info dialog opens, so
 * showingTrackInfo is left as it was.
 */
final class UnableToGetInfoTask59866
  implements Runnable
{
  final Audio59866 audio;
  
  UnableToGetInfoTask59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
