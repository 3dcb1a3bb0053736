package com.prilezo.gujarati;

final class TrackInfoListener implements OnStreamInfoListener
{
    final Audio59849 activity;
    final AudioItem item;

    TrackInfoListener(final Audio59849 startActivity, final AudioItem audioItem)
    {
        this.activity = startActivity;
        this.item = audioItem;
    }

    @Override
    public void onStreamInfo(final StreamInfo streamInfo)
    {
        // Dialog 3 is closed before dialog 2 is shown below.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;

        // Compared by identity, so this only matches the exact instance empty() returns.
        if (streamInfo == null || streamInfo == StreamInfo.empty())
        {
            this.activity.trackTitle = this.item.getTitle();
            this.activity.streamDetails = "";
        }
        else
        {
            // Platform line separator, e.g. "\n" on Android.
            final String EOL = System.getProperty("line.separator");

            if (streamInfo.getSongTitle().length() > 0)
            {
                // E.g. "Item" + EOL + EOL + "Song" shows the item title, a blank line, then the
                // song.
                this.activity.trackTitle = this.item.getTitle() + EOL + EOL + streamInfo.getSongTitle();
            }
            else
            {
                this.activity.trackTitle = this.item.getTitle();
            }

            // A non-zero status reads as online and zero as offline, followed by current, peak and
            // max listeners and the bitrate, one per line.
            this.activity.streamDetails = ((streamInfo.getStatus() != 0) ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline)) + EOL +
                    this.activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) + EOL +
                    this.activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + EOL +
                    this.activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) + EOL +
                    this.activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
        }

        // Clears track metadata information.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        // The description always comes from the item, even when no stream info arrived.
        this.activity.trackImagePath = item.getDescription();

        this.activity.scrollPosition = 0;
        // The shown flag is set after the fields are filled, and before the pending item is
        // cleared and the dialog shown.
        this.activity.trackInfoShown = true;
        this.activity.trackInfoItem = null;

        // Note that the showDialog method will trigger the onPrepareDialog callback.
        this.activity.showDialog(2);

        // Capture request for general interest analytics.
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
