/*
 * Copies the service's position into Audio59859's seek bar and time text, then reposts whatever
 * audio.seekUpdater holds on the seek bar's handler, so the loop goes on only while that field
 * points at this runnable.
 */
package com.prilezo.gujarati;

final class SeekUpdater implements Runnable {

	final Audio59859	audio;

	SeekUpdater(Audio59859 audio) {
		this.audio = audio;
	}

	public void run() {
		// With no service or no seek bar nothing is updated and nothing is reposted, which ends
		// the loop.
		if (this.audio.audioService != null && this.audio.seekBar != null) {
			int progress = this.audio.audioService.getPosition();
			// A position of -1 means unknown and is shown as 0:00.
			if (progress != -1) {
				this.audio.seekBar.setProgress(progress);
				this.audio.setCurrentTime(TimeFormatter.format(progress));
			} else {
				this.audio.seekBar.setProgress(0);
				this.audio.setCurrentTime("0:00");
			}
			// Posts itself again every 1000 ms only while playing, so updates stop on pause or
			// stop.
			if (this.audio.audioService.isPlaying()) {
				this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
			}
		}
	}
}
