/*
 * Each run flips the Audio59868 current-time view between shown and hidden, reading and then
 * inverting the activity's suspended flag as the blink phase; with a null view the flag stays
 * unchanged, so blinking resumes in the same phase.
 */
package com.prilezo.gujarati;

/**
 * Blink step for Audio59868: shows or hides the time view on alternate runs.
 */
final class BlinkTask59868
  implements Runnable
{
  final Audio59868 audio;
  
  BlinkTask59868(Audio59868 paramAudio59868)
  {
    this.audio = paramAudio59868;
  }
  
  @Override
  public final void run()
  {
    // toggles the visibility of the current time view
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.suspended) {
        // 0 is VISIBLE; 4 is INVISIBLE, which keeps the layout space.
        this.audio.currentTimeView.setVisibility(0);
      } else {
        this.audio.currentTimeView.setVisibility(4);
      }
      this.audio.suspended = !this.audio.suspended;
    }
  }
}
