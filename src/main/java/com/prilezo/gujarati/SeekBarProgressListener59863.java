/*
 * Links the seek bar to Audio59863's audio service: only user drags act, seeking happens only when
 * canSeek() allows it, and a null service turns every change into a no-op.
 */
package com.prilezo.gujarati;

import android.widget.SeekBar;

final class SeekBarProgressListener59863 implements SeekBar.OnSeekBarChangeListener {

	final Audio59863	audio;

	SeekBarProgressListener59863(Audio59863 audio) {
		this.audio = audio;
	}

	/**
	 * Only user drags seek. The time text follows the thumb even when seeking is not allowed.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.canSeek()) {
				audio.audioService.seekTo(progress);
			}
			// The progress value is in milliseconds, e.g. 65000 is shown as 1:05.
			audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
