package com.prilezo.gujarati;

/**
 * Used when metadata cannot be read. The dialog shows just the item's title and image, and the
 * other fields are empty.
 */
final class TrackInfoErrorRunnableAlt implements Runnable {
    final Audio59854 audio;
    final AudioItem item;
    TrackInfoErrorRunnableAlt(Audio59854 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }
    @Override
    public final void run() {
        audio.removeDialog(3); // track info progress dialog
        Audio59854.access$4400(audio);
        Audio59854.access$5100(audio);
        audio.trackTitle = item.getTitle();
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackGenre = "";
        audio.streamDetails = "";
        audio.trackImagePath = item.getImagePath();
        Audio59854.access$4800(audio);
        audio.trackInfoShown = true;
        audio.showDialog(2); // track info dialog
        // The third argument tells analytics the dialog came from the error path.
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
