package com.tellalio.android.argus.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Utility class implementing methods providing meta information about the current process
 */
public class ProcessUtils {

    /**
     * Returned when the process list is unavailable; it never equals the main process name, so
     * callers treat it as not main.
     */
    private static final String UNDETERMINED_PROCESS_NAME = "unknown";

    /**
     * Returns process name for this current running PID or a string describing the error case.
     * Notice that this includes querying the current running processes.
     *
     * @param context The context in which this method is run, must not be null. Usually the application context.
     * @return The current process name
     */
    public static String getProcessName(Context context) {
        return getProcessName(context, null);
    }

    /**
     * @param context
     * @param debugProcessData On output this maps contains the return data from
     *                         {@link android.app.ActivityManager#getRunningAppProcesses()} if not null. Note that the
     *                         method could return null, see also {@link #getProcessName(android.content.Context)}
     * @return The current process name
     */
    private static String getProcessName(Context context, @Nullable Map<Integer, String> debugProcessData) {
        // Matches this PID against the running app processes; the list may be null or may not
        // contain this process.
        int myCurrentPid = android.os.Process.myPid();
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mngr.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                if (debugProcessData != null) {
                    // Records every process seen up to and including the match, so the debug map
                    // is partial when the match comes early.
                    debugProcessData.put(process.pid, process.processName);
                }
                if (process.pid == myCurrentPid) {
                    return process.processName;
                }
            }
            // This fallback text also fails the main process comparison.
            return String.format("Process not present in running app processes: PID: %d",
                    myCurrentPid);
        }
        else {
            if (debugProcessData != null) {
                // Key 0 marks an entry that is not a real PID.
                debugProcessData.put(0, "ActivityManager.getRunningAppProcesses returned null - unable to determine whether code is run on main process");
            }
            return UNDETERMINED_PROCESS_NAME;
        }
    }

    /**
     * Throws {@link UnsupportedOperationException} if thinks that code is not run on the main process.
     *
     * @param exceptionMessage The message to be included in the throwing of an exception if not main process
     * @throws UnsupportedOperationException If this not main process context
     */
    public static void throwIfNotMainProcess(String exceptionMessage) {
        Context context = ApplicationContextProvider.getApplicationContext();

        // The comparison ignores case; a secondary process with a ":name" suffix does not match.
        final String expectedMainProcessName = "com.tellalio.android.sleeptime.paid";
        Map<Integer, String> processList = new HashMap<>();
        final String currentProcessName = getProcessName(context, processList);

        // Also throws when the name could not be determined, so an unknown process counts as not
        // main.
        if (!expectedMainProcessName.equalsIgnoreCase(currentProcessName)) {
            throw new UnsupportedOperationException(String.format("%s! Main process name: \"%s\", current process name: \"%s\". Detected processes: %s",
                    exceptionMessage, expectedMainProcessName, currentProcessName, processList));
        }
    }

    /**
     * Unlike throwIfNotMainProcess, this takes the context from the caller and collects no debug
     * data.
     */
    public static boolean isMainProcess(Context context) {
        String currentProcessName = getProcessName(context);
        return "com.tellalio.android.sleeptime.paid".equalsIgnoreCase(currentProcessName);
    }
}
