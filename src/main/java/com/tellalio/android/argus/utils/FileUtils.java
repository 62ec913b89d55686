package com.tellalio.android.argus.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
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
     * The file path of a picture's file, app FileProvider or media store Uri; null when it has none.
     */
    public static String getImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (context.getPackageName().equals(uri.getAuthority())) {
            String name = uri.getPathSegments().get(0);
            File root = providerRoot(context, name);
            return root == null ? null : new File(root, uri.getPath().substring(name.length() + 2)).getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The folder of a root that res/xml/file_paths.xml names for the app's FileProvider.
     */
    private static File providerRoot(Context context, String name) {
        switch (name) {
            case "pictures":
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            case "files":
                return context.getExternalFilesDir(null);
            case "cache":
                return context.getExternalCacheDir();
            case "internal-cache":
                return context.getCacheDir();
            default:
                return null;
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
