/*
 * Runs one tick of the seek bar updater. It copies the service's playback position to the seek bar
 * and the elapsed text, then reposts activity.progressUpdater after one second while playback
 * continues, so the loop stops by itself when playback stops.
 */
package com.prilezo.gujarati;

final class ProgressUpdateTask implements Runnable
{
    final Audio59849 activity;

    ProgressUpdateTask(final Audio59849 startActivity)
    {
        this.activity = startActivity;
    }

    @Override
    public void run()
    {
        int position;

        if (this.activity.audioService != null)
        {
            // Update the progress bar
            if (this.activity.seekBar != null)
            {
                position = this.activity.audioService.getPosition();

                // A position of -1 is still written to the seek bar, but the text shows 0:00.
                if (position != -1)
                {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedText(TimeFormatter.format(position));
                }
                else
                {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setElapsedText("0:00");
                }

                if (this.activity.audioService.isPlaying())
                {
                    // Set the timer for the delay update of the seek bar
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
            else
            {
                // With no seek bar, the controls are refreshed instead and no tick is rescheduled.
                this.activity.updatePlaybackControls();
            }
        }
    }
}
