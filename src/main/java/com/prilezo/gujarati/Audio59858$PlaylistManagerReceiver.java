package com.prilezo.gujarati;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives events from the playlist manager service.
 */
public class Audio59858$PlaylistManagerReceiver extends BroadcastReceiver
{
   /**
    * Activity to notify when a broadcast is received.
    */
   final Audio59858 activity;
   
   /**
    * Construct a broadcast receiver object that can update the activity.
    *
    * @param activity Activity to be notified when a broadcast is received.
    */
   public Audio59858$PlaylistManagerReceiver(Audio59858 activity)
   {
      this.activity = activity;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      
      // LOADED and EXPANDED both take the manager's static playlist, apply the stored repeat and
      // playlist modes over the loaded list's own modes, pass it to the service and rebind the
      // list. Only LOADED saves it again and restarts the blink when the service is paused.
      if ("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) //$NON-NLS-1$
      {
         // Computed before activity.playlist is replaced, because it compares the service's list
         // with the old playlist. A service with no playlist counts as playing this one.
         final boolean servicePlaysThisPlaylist = (activity.audioService != null) &&
                                     (activity.audioService.getPlaylist() == null || 
                                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         final RepeatMode oldRepeatMode = activity.getRepeatMode();
         final PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
         
         Playlist loadedList = Audio59858_PlaylistManager.getCurrentPlaylist();
         if (loadedList != null)
         {
            activity.playlist = loadedList;
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlaylistMode(oldPlaylistMode);

            activity.syncServicePlaylist(activity.playlist);

            activity.bindListAdapter(activity.getListView());
            
            activity.updateModeIndicators();
            
            // Save the list now that an initial save state is known.
            activity.savePlaylist();
            
            // If the service was playing this playlist, update its reference.
            if (servicePlaysThisPlaylist)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
            
            activity.refreshSeekBar();
            
            // The blink is started only when the service is paused on this playlist.
            if ((activity.audioService != null) && 
                activity.isPlayingThisPlaylist() &&
                (activity.audioService.getState() == PlaybackState.Paused))
            {
               activity.startBlinking();
            }
         }
      }
      else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) //$NON-NLS-1$
      {
         // There was no saved playlist to load, so build a new one
         activity.expandPlaylist();
      }
      else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) //$NON-NLS-1$
      {
         final boolean servicePlaysThisPlaylist = (activity.audioService != null) &&
                                     (activity.audioService.getPlaylist() == null || 
                                      activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         final RepeatMode oldRepeatMode = activity.getRepeatMode();
         final PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
         
         Playlist loadedList = Audio59858_PlaylistManager.getCurrentPlaylist();
         if (loadedList != null)
         {
            activity.playlist = loadedList;
            activity.playlist.setRepeatMode(oldRepeatMode);
            activity.playlist.setPlaylistMode(oldPlaylistMode);

            activity.syncServicePlaylist(activity.playlist);

            activity.bindListAdapter(activity.getListView());
            
            activity.updateModeIndicators();
            
            // If the service was playing this playlist, update its reference.
            if (servicePlaysThisPlaylist)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.notifyPlaylistChanged();
            }
         }
         
         // The spinner is hidden even when the manager returns no playlist.
         activity.hideProgressIndicator();
      }
      else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) //$NON-NLS-1$
      {
         // Do nothing
      }
      else if ("com.prilezo.gujarati.Audio59858.PlaylistManager.broadcast.ERROR".equals(action)) //$NON-NLS-1$
      {
         String status = intent.getStringExtra("com.prilezo.gujarati.PlaylistManager.extra.STATUS"); //$NON-NLS-1$
         if (status != null)
         {
            // A status that is not a PlaylistStatus name makes valueOf throw. Only ERROR_EXPANDING
            // has an effect here.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
            switch (playlistStatus)
            {
               case ERROR_EXPANDING:
                  activity.hideProgressIndicator();
                  break;
               default:
                  break;   
            }
         }
      }
   }

}
