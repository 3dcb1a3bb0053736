package com.prilezo.gujarati;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio59873 audio;

    AudioServiceConnection4(Audio59873 audioVar) {
        audio = audioVar;
    }

    /**
     * Publishes the service and refreshes the seek bar; a paused service also has its progress
     * display resumed.
     */
    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBoundFlag = true;
        audio.updateSeekBar();
        Audio59873.resetProgress();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio59873.resumeProgress(audio);
        }
        if (!(audio.playlist == null || audio.audioService == null)) {
            Playlist p = audio.audioService.getPlaylist();
            // An empty service playlist is replaced by this screen's playlist. A playlist with the
            // same tracks is adopted, so the service and adapter share one instance. Any other
            // playlist is left unchanged.
            if (p == null || p.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setCurrentIndex(Audio59873.currentListIndex());
            } else if (audio.playlist.hasSameTracks(p)) {
                audio.playlist = p;
                audio.audioService.refresh();
                audio.audioService.setCurrentIndex(Audio59873.currentListIndex());
                Audio59873.currentListIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Audio59873.currentListIndex();
            // The initial scroll runs only after the playlist has been settled.
            if (audio.needsInitialScroll) {
                Audio59873.restoreInitialScroll(audio);
                Audio59873.scrollToInitialPosition(audio);
            }
        }
        Audio59873.finishServiceSetup(audio);
    }

    public final void onServiceDisconnected(ComponentName className) {
        audio.serviceBoundFlag = false;
    }
}
