/*
 * Works on Audio59866's seek bar and reads the service position on each run, so the bar and label
 * show where playback is. While audio plays, it posts the activity's progressRunnable again one
 * second later.
 */
package com.prilezo.gujarati;

/**
 * Moves the seek bar and time label to the service's current position.
 */
final class ProgressUpdateTask59866
  implements Runnable
{
  final Audio59866 audio;
  
  ProgressUpdateTask59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void run()
  {
    if (this.audio.audioService != null)
    {
      // Without a seek bar nothing is updated, and because the repost sits inside this branch, the
      // update chain ends as well.
      if (this.audio.seekBar != null)
      {
        int i = this.audio.audioService.getPosition();
        // -1 means no position is known; the label then reads "0:00".
        if (i != -1)
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTime("0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying()) {
          // The loop stops by itself once playback stops and has to be posted again to restart.
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
        }
      }
      else
      {
      }
    }
  }
}
