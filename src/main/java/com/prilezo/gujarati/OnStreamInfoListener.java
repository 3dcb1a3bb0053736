/*
 * Callback through which a stream info read hands its StreamInfo result back to the screen that
 * asked for it.
 */
package com.prilezo.gujarati;

public interface OnStreamInfoListener
{
	/**
	 * InfoFetchTask calls this on the main thread, and not once it is cancelled. The info is
	 * StreamInfo.empty() itself when the stream's status page could not be read.
	 */
	void onStreamInfo(StreamInfo streamInfo);
}
