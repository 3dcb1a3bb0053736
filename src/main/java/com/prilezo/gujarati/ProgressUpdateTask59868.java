/*
 * Works on Audio59868's seek bar and reads the service position on each run, so the bar and label
 * show where playback is. While audio plays, it posts the activity's progressRunnable again one
 * second later.
 */
package com.prilezo.gujarati;

/**
 * Moves the seek bar and time label to the service's current position.
 */
final class ProgressUpdateTask59868
  implements Runnable
{
  final Audio59868 audio;
  
  ProgressUpdateTask59868(Audio59868 paramAudio59868)
  {
    this.audio = paramAudio59868;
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
          this.audio.setCurrentTimeText(TimeFormatter.format(i));
        }
        else
        {
          this.audio.seekBar.setProgress(i);
          this.audio.setCurrentTimeText("0:00");
        }
        // keep updating once a second while playing
        if (this.audio.audioService.isPlaying()) {
          // The loop stops once playback stops and has to be posted again to restart.
          this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
        }
      }
      else
      {
      }
    }
  }
}
