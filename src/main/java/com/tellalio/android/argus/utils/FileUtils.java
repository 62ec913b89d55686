package com.tellalio.android.argus.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * File and stream helpers.
 */
public final class FileUtils {

    private FileUtils() {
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
