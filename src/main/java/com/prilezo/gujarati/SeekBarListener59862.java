/*
 * Ties Audio59862's seek bar to its audio service and time label. With no service bound, a drag
 * changes neither playback nor the label. The start and stop tracking callbacks are empty, so a
 * seek is sent for every progress step during a drag rather than once when the thumb is released.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarListener59862 implements SeekBar.OnSeekBarChangeListener
{
	final Audio59862 activity;
	
	SeekBarListener59862(Audio59862 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Programmatic progress updates have fromUser false and are ignored. When the playlist is
		// not playing, the label still moves but playback does not seek.
		if ( fromUser && this.activity.audioService != null )
		{
			// Change the playback position only while the playlist is playing
			if ( activity.isPlayingPlaylist() == true )
				this.activity.audioService.seekTo(progress);
				
			// Update the time text
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
}
