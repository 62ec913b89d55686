/*
 * Streams a soundscape from its remote address into a side file, reporting progress through
 * AsyncTask's publishProgress, and renames that file onto the local path only after the whole body
 * arrived. An IOException, including one raised for a non-200 answer or a failed rename, becomes
 * the task's result instead of being thrown. The finally block closes both streams, deletes the
 * side file and disconnects, whether the download worked or not.
 */
package com.tellalio.android.sleeptime.util;

import android.os.AsyncTask;

import com.tellalio.android.argus.api.model.SoundscapeMusicData;
import com.tellalio.android.argus.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a soundscape's audio from its address to its place on the device, publishing the
 * percent done; the result is null on success, else the failure. A partial file is never left.
 */
public class DownloadAudioTask extends AsyncTask<Void, Integer, Exception> {

    private final File mFile;
    private final String mRemoteUrl;

    public DownloadAudioTask(String audio, String remoteUrl) {
        mFile = new File(SoundscapeMusicData.localPath(audio));
        mRemoteUrl = remoteUrl;
    }

    @Override
    protected Exception doInBackground(Void... nothing) {
        // The body goes to a .part file beside the target, so the target path only ever receives a
        // complete download; after a successful rename this file no longer exists and its delete
        // in finally does nothing.
        File partial = new File(mFile.getPath() + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(mRemoteUrl).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + mRemoteUrl);
            }
            long length = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(partial);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                done += read;
                // A server that sends no length gives -1, so no progress is published; with a
                // length of 16384 and 8192 bytes read, done times 100 over length is 50, computed
                // in long.
                if (length > 0) {
                    publishProgress((int) (done * 100 / length));
                }
            }
            // Closed before the rename so every written byte is in the file that gets kept.
            out.close();
            if (!partial.renameTo(mFile)) {
                throw new IOException("Could not keep " + mFile);
            }
            return null;
        } catch (IOException e) {
            return e;
        } finally {
            FileUtils.quietCloseStream(in);
            FileUtils.quietCloseStream(out);
            partial.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
