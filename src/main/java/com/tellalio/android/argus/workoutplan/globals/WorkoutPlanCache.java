/*
 * Writes bitmaps as files in a workout_programs folder under the app's cache directory.
 * getProgramPath creates the folder when needed and returns its path with a trailing separator, so
 * callers append a file name directly.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.graphics.Bitmap;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's cache of the program's images.
 */
public final class WorkoutPlanCache {

    private WorkoutPlanCache() {
    }

    public static String getProgramPath() {
        File directory = new File(ApplicationContextProvider.getApplicationContext().getCacheDir(), "workout_programs");
        directory.mkdirs();
        return directory.getPath() + File.separator;
    }

    public static void saveToCache(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Saved as JPEG at quality 90. An IOException is only logged, and the caller is not
            // told.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("WorkoutPlanCache", "Could not cache " + path, e);
        }
    }
}
