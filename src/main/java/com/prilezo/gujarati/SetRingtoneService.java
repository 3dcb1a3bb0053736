/*
 * Runs one request at a time on the IntentService worker thread. onHandleIntent reads the extras;
 * setSound picks the folder, opens the source, writes the file and registers it; copy moves the
 * bytes; broadcast reports RINGTONE_SET or ERROR. From Android 10 the media store row is inserted
 * first and the track is written through its uri, while earlier versions write the file by path
 * and then insert a row that points at it. Any IOException or RuntimeException becomes an ERROR
 * broadcast, so each non-null intent gets exactly one reply.
 */
package com.prilezo.gujarati;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background service that copies a track to external storage, adds it to the media store and
 * makes it the default ringtone, notification sound or alarm, reporting the result by broadcast
 * (RINGTONE_SET or ERROR, with no extras).
 */
public class SetRingtoneService extends IntentService {

    /**
     * Constructor for class.
     */
    public SetRingtoneService() {
        // The name is used for the worker thread that runs onHandleIntent.
        super("SetRingtoneService");
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     *
     * @param intent Android Intent carrying the AUDIO_ITEM, AUDIO_FOLDER and RINGTONE_TYPE extras.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent is ignored and sends no broadcast.
        if (intent != null) {
            AudioItem item = intent.getParcelableExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_ITEM");
            String folder = intent.getStringExtra("com.prilezo.gujarati.SetRingtoneService.AUDIO_FOLDER");
            // Without this extra the track becomes the phone ringtone.
            int ringtoneType = intent.getIntExtra("com.prilezo.gujarati.SetRingtoneService.RINGTONE_TYPE",
                    RingtoneManager.TYPE_RINGTONE);
            try {
                setSound(item, folder, ringtoneType);
                broadcast("com.prilezo.gujarati.SetRingtoneService.RINGTONE_SET");
            } catch (IOException e) {
                e.printStackTrace();
                broadcast("com.prilezo.gujarati.SetRingtoneService.ERROR");
            } catch (RuntimeException e) {
                // A missing item, or a SecurityException when the user has not allowed the app to
                // modify system settings.
                e.printStackTrace();
                broadcast("com.prilezo.gujarati.SetRingtoneService.ERROR");
            }
        }
    }

    /**
     * Copies the track to the sounds folder of the type, adds it to the media store and sets it as
     * the default sound of the type.
     *
     * @param item Track to use; an asset is read from folder/uri, any other track from its URL.
     *
     * @param folder Asset folder of the playlist, or null or empty for none.
     *
     * @param ringtoneType RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     *
     * @throws IOException if the track could not be read or written, or no media store row was made.
     */
    private void setSound(final AudioItem item, final String folder, final int ringtoneType) throws IOException {
        // Any type other than notification or alarm, even an unknown value, uses the ringtones
        // folder; ringtoneType is still passed on unchanged, and for an unknown value all three
        // IS_ flags below come out false.
        String directoryType;
        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            directoryType = Environment.DIRECTORY_NOTIFICATIONS;
        } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
            directoryType = Environment.DIRECTORY_ALARMS;
        } else {
            directoryType = Environment.DIRECTORY_RINGTONES;
        }
        // An asset keeps the last element of its path and any other track the last uri segment,
        // e.g. "sounds/bell.mp3" gives "bell.mp3"; a uri with no path segments gives null.
        String fileName = item.isAsset() ? new File(item.getUri()).getName() : Uri.parse(item.getUri()).getLastPathSegment();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The type comes from the name's extension, e.g. "bell.mp3" gives "mp3" and then that
        // extension's MIME type; an unknown extension gives a null type.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileName)));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
        // For the three known types exactly one of these flags is true, and the file is never
        // marked as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

        // The track is opened first, so a missing one leaves no media store row behind.
        HttpURLConnection connection = null;
        InputStream in;
        if (item.isAsset()) {
            // Asset names are relative to the playlist folder when there is one.
            String name = item.getUri();
            // For example, folder "p1" and uri "a.mp3" open the asset "p1/a.mp3".
            if ((folder != null) && !"".equals(folder)) {
                name = folder + "/" + name;
            }
            in = getAssets().open(name);
        } else {
            // The cast needs an http or https URL, and any other scheme throws ClassCastException;
            // an HTTP error status makes getInputStream throw IOException. Both are reported as
            // ERROR.
            connection = (HttpURLConnection) new URL(item.getUri()).openConnection();
            in = connection.getInputStream();
        }
        try {
            Uri soundUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the public folders can't be written by path: the media store
                // makes the file in the folder and the track is written through the row's uri.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryType + "/");
                // A null uri from insert skips the copy and becomes the IOException thrown below.
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (soundUri != null) {
                    // copy closes this output, so the file is complete before it is made the
                    // default.
                    copy(in, getContentResolver().openOutputStream(soundUri));
                }
            } else {
                // The public folder where the system looks for sounds, or the app's own folder on
                // external storage when the public one can't be made.
                File directory = Environment.getExternalStoragePublicDirectory(directoryType);
                // An existing folder is used as it is; mkdirs, which also makes missing parents,
                // is tried only when the folder is absent.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    directory = getExternalFilesDir(directoryType);
                }
                File file = new File(directory, fileName);
                // A file of the same name is overwritten.
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // The size is read after copy has closed the stream, so it is the full byte count.
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                // The content uri is chosen from the file's path, and the row points at that path
                // through DATA.
                soundUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // A null uri here would clear the default sound instead of setting it.
            if (soundUri == null) {
                throw new IOException("The media store did not add " + fileName);
            }
            // Only this step changes the phone's default; if it throws, the copied file and the
            // media row stay in place.
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, soundUri);
        } finally {
            // The input is closed here and not in copy, because setSound opened it.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies a stream to the end and closes the output.
     *
     * @param in Stream to read; left open.
     *
     * @param out Stream to write; closed when done.
     *
     * @throws IOException if reading or writing fails.
     */
    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        try {
            // A read may fill less than the buffer, so only count bytes are written; -1 marks the
            // end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Sends a result broadcast to the app's own receivers.
     *
     * @param action RINGTONE_SET or ERROR action.
     */
    private void broadcast(final String action) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        // A receiver's filter must also list CATEGORY_DEFAULT, because every category on the
        // intent has to match.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the app's own receivers get the result.
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }
}
