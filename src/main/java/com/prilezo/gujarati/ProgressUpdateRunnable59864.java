/*
 * Keeps Audio59864's seek bar and time text in step with the service position, formatting it with
 * Audio59864.formatTime and posting progressRunnable every 1000 ms during playback.
 */
package com.prilezo.gujarati;

final class ProgressUpdateRunnable59864 implements Runnable {

	final Audio59864	audio;

	ProgressUpdateRunnable59864(Audio59864 audio) {
		this.audio = audio;
	}

	public void run() {
		// A null service or seek bar skips both the update and the repost, which ends the refresh
		// loop.
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				int progress = this.audio.audioService.getPosition();
				// A position of -1 is passed to the seek bar as is, and the text shows "0:00".
				if (progress != -1) {
					this.audio.seekBar.setProgress(progress);
					Audio59864.setCurrentTimeFor(this.audio, Audio59864.formatTime(progress));
				} else {
					this.audio.seekBar.setProgress(progress);
					Audio59864.setCurrentTimeFor(this.audio, "0:00");
				}
				// Posts itself again every 1000 ms only while playing, so updates stop on pause or
				// stop.
				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
				}
			}
		}
	}
}
