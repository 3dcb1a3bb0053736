/*
 * Per-second position tick for Audio59863: copies the service position into the seek bar and the
 * current time text, then posts seekUpdater while the service still plays.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59863 implements Runnable
{
	final Audio59863 activity;
	
	ProgressUpdateRunnable59863(Audio59863 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// If either the service or the seek bar is null, nothing is shown and the chain of posts
		// ends here.
		if ( activity.audioService != null )
		{
			if ( activity.seekBar != null )
			{
				int pos = activity.audioService.getPosition();
				
				// -1 means no position. SeekBar clamps the -1 to 0, and the label reads 0:00.
				if ( pos != -1 )
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.format(pos));
				}
				else
				{
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText("0:00");
				}
				
				// Reschedules itself every 1000 ms only while playing.
				if ( activity.audioService.isPlaying() == true )
					activity.seekBar.postDelayed(activity.seekUpdater, 1000);
			}
		}
	}
}
