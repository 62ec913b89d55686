package com.tellalio.android.argus.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File and stream helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The path under the app's external files folder, e.g. "/logs"; the folder is made.
     */
    public static String createExternalStorageFilePath(String path) {
        File file = new File(ApplicationContextProvider.getApplicationContext().getExternalFilesDir(null), path);
        file.mkdirs();
        return file.getPath();
    }

    /**
     * The content Uri through which other apps may read the file (the app's FileProvider).
     */
    public static Uri getUriForFile(File file) {
        Context context = ApplicationContextProvider.getApplicationContext();
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /**
     * The file path of a picture's file or media store Uri; null when it has none.
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Closes the stream, if any, and logs rather than throws a failure to close.
     */
    public static void quietCloseStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w("FileUtils", "Could not close stream", e);
            }
        }
    }
}
