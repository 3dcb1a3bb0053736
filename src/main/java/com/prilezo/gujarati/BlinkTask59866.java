/*
 * Each run flips the Audio59866 current-time view between shown and hidden, reading and then
 * inverting the activity's lockRotation flag as the blink phase; with a null view the flag stays
 * unchanged, so blinking resumes in the same phase.
 */
package com.prilezo.gujarati;

/**
 * Blink step: shows or hides the time view on alternate runs.
 */
final class BlinkTask59866
  implements Runnable
{
  final Audio59866 audio;
  
  BlinkTask59866(Audio59866 paramAudio59866)
  {
    this.audio = paramAudio59866;
  }
  
  @Override
  public final void run()
  {
    // toggles the visibility of the current time view
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.lockRotation) {
        // 0 is VISIBLE; 4 is INVISIBLE, which keeps the view's layout space.
        this.audio.currentTimeView.setVisibility(0);
      } else {
        this.audio.currentTimeView.setVisibility(4);
      }
      this.audio.lockRotation = !this.audio.lockRotation;
    }
  }
}
