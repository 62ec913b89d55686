/*
 * Builds a technical-support zip of recent log files, plus an optional JSON dump of check-ins and
 * the motion logs for the day of the oldest check-in, and makes a send-email intent that can
 * attach it. compressCheckInDetailsFile tells the listener zipping has started, then runs
 * FileCompressTask on an AsyncTask worker thread. The task collects files from the external
 * "/logs" directory and hands them to ZipManager with a new TS_<millis>.zip path in that same
 * directory. purge later deletes those TS_ archives. Failures while collecting or zipping reach
 * the listener through onZipFailed.
 */
package com.tellalio.android.argus.utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeZone;

/**
 * Operations related to sending the logs to an email.
 */
public class LogsEmailSenderManager {
    /**
     * Upper limit on ordinary log files per archive; FileCompressTask passes it to filesToZip,
     * which keeps the most recently modified ones.
     */
    private static final int AMOUNT_OF_FILE_TO_SEND = 10;
    private static final String LOG_TAG = LogsEmailSenderManager.class.getSimpleName();
    /**
     * Prefix of the archives written by createTechnicalSupportFilePath; purge uses it to recognise
     * old archives.
     */
    private static final String TECHNICAL_SUPPORT_PREFIX = "TS_";
    private static final String MOTION_PROCESSOR_SENSORS_LOGS_PREFIX = "motion_processor";
    private static final String CHECK_INS_FILE_PREFIX = "ID_";
    private static final String LOCKED_FILE_SUFFIX = ".lck";
    private static final String ZIP_FILE_SUFFIX = ".zip";

    /**
     * Returns a send intent whose subject holds the given id and the user's id, whose body holds
     * device and version details, and which has a fixed recipient and the file at filePath
     * attached.
     */
    public static Intent createIntent(String filePath, String id, UserProfile userProfile) {
        SendEmailIntentBuilder sender = new SendEmailIntentBuilder();

        String subject = sender.createSubjectText(id, userProfile);

        String message = sender.createEmailMessage(userProfile);

        return sender.build(subject, message,
                "support@mail.example", filePath);
    }

    public void compressCheckInDetailsFile(ZipManager.ZipProcessListener listener, List<ICheckIn> checkInsFile) {
        FileCompressTask fileCompressTask = new FileCompressTask(listener, checkInsFile);

        // Called on the calling thread before the task starts, so the listener hears of the start
        // before any zip callback from the worker.
        listener.onStartZipping();

        fileCompressTask.execute();
    }

    /**
     * Raw AsyncTask: the parameters and the result are unused, and all work happens in
     * doInBackground on a worker thread.
     */
    private class FileCompressTask extends AsyncTask {

        private ZipManager.ZipProcessListener listener;
        private List<ICheckIn> checkInsFile;

        public FileCompressTask(ZipManager.ZipProcessListener listener, List<ICheckIn> checkInsFile) {
            this.listener = listener;
            this.checkInsFile = checkInsFile;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // Any failure is logged and handed to the listener as a failed archive.
            try {
                ArrayList<File> sortedFiles = getSortedByLastModifiedLogFiles();

                // The list is sorted newest first, so this keeps up to 10 of the most recent
                // ordinary logs and skips lock files, motion logs, check-in dumps and earlier
                // zips.
                ArrayList<File> filesToZip = filesToZip(sortedFiles, AMOUNT_OF_FILE_TO_SEND);

                // With no check-ins, the archive holds only the ordinary logs.
                if (checkInsFile != null) {
                    filesToZip.addAll(createFilesFromCheckIns(checkInsFile));
                }

                ZipManager compress = new ZipManager(listener);

                // Each run gets its own archive name, because the path ends in the current time in
                // milliseconds.
                compress.zip(filesToZip, createTechnicalSupportFilePath());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error attempting to compress a file", e);
                // Called from the worker thread, not the main thread.
                listener.onZipFailed(e);
            }

            return null;
        }
    }

    /**
     * Removes files that were previously compressed.
     */
    public static void purge() {
        try {
            File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

            // Covers a missing directory or one whose contents can't be listed.
            if (!logsDirectory.exists() || logsDirectory.listFiles() == null) {
                return;
            }

            File[] filesArray = logsDirectory.listFiles();

            if (filesArray != null && filesArray.length > 0) {
                for (File file : filesArray) {

                    // Deletes only archives named like TS_<millis>.zip; log files and check-in
                    // dumps stay.
                    if (file.getName().startsWith(TECHNICAL_SUPPORT_PREFIX) && file.getName().endsWith(ZIP_FILE_SUFFIX)) {
                        file.delete();
                    }
                }
            }
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Error while attempting to purge the logs directory", ex);
        }
    }

    @Nullable
    private File writeCheckInsToFileInLogsDirectory(List<ICheckIn> checkIns) throws IOException {
        final File myFile;

        // Returns null for an empty or null list, so no check-in file is written.
        if (checkIns == null || checkIns.isEmpty()) {
            return null;
        }

        ICheckIn oldest = APIObjectUtils.getOldestCheckIn(checkIns);

        // The name comes from the oldest check-in: for example, an id of 42 and a timestamp of
        // 1000 give "ID_42__TS_1000.txt". A check-in with no id gives "not_synced" instead.
        String checkInsFileName = CHECK_INS_FILE_PREFIX + (oldest.getId() != null ? oldest.getId() : "not_synced") +
                "__TS_" + oldest.getTimeStamp() + ".txt";

        File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

        myFile = new File(logsDirectory.getPath(), checkInsFileName);
        FileOutputStream fileOutputStream = null;

        try {
            // Opened with append false, so a dump for the same oldest check-in replaces the
            // earlier file.
            fileOutputStream = new FileOutputStream(myFile, false);
            ObjectMapper objectMapper = ObjectMapperProvider.getSharedJsonInstance();

            // The whole list is written as one JSON document with the shared object mapper.
            objectMapper.writeValue(fileOutputStream, checkIns);
        } finally {
            // Closed in finally, so the stream is released even when serialising throws; the
            // exception still reaches the caller.
            FileUtils.quietCloseStream(fileOutputStream);
        }
        return myFile;
    }

    /**
     * Puts together the check-in dump and the motion logs for the day of the oldest check-in.
     */
    private List<File> createFilesFromCheckIns(List<ICheckIn> checkInsFile) throws IOException {
        List<File> filesToZip = new ArrayList<>();

        File file = writeCheckInsToFileInLogsDirectory(checkInsFile);

        if (file != null && file.exists()) {
            filesToZip.add(file);
        }

        ICheckIn oldestCheckIn = APIObjectUtils.getOldestCheckIn(checkInsFile);

        // The day number is matched against log file names and modification days in
        // getMotionLogsFile.
        long timestampInDays = oldestCheckIn.countTimestampInDays();
        ArrayList<File> sortedFiles = getAllLogFiles();

        // Reads the full, unsorted directory listing here, because the motion logs are filtered by
        // day, not limited by count.
        ArrayList<File> logsFiles = getMotionLogsFile(sortedFiles, timestampInDays);

        filesToZip.addAll(logsFiles);

        return filesToZip;
    }

    /**
     * Example: if the current time is 1700 ms, the path is "<logs dir>/TS_1700.zip".
     */
    private String createTechnicalSupportFilePath() {
        return FileUtils.createExternalStorageFilePath("/logs")
                + "/" + TECHNICAL_SUPPORT_PREFIX
                + new Date().getTime()
                + ZIP_FILE_SUFFIX;
    }

    /**
     * Returns every entry in the logs directory, or an empty list when the directory is missing or
     * can't be listed.
     */
    private ArrayList<File> getAllLogFiles() {
        File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));
        ArrayList<File> files;

        if (logsDirectory.exists()) {
            File[] rawFiles = logsDirectory.listFiles();

            if (rawFiles != null) {
                files = new ArrayList<>(rawFiles.length);

                for (File file : rawFiles) {
                    files.add(file);
                }
                return files;
            }
        }
        files = new ArrayList<>();
        return files;
    }

    /**
     * Returns list containing files from sortedFiles with names that start with MOTION_PROCESSOR_SENSORS_LOGS_PREFIX
     * and either contain "_timestampInDays_" or were last modified on the day given by timestampInDays.
     */
    private ArrayList<File> getMotionLogsFile(ArrayList<File> sortedFiles, long timestampInDays) {
        // For example, day 19000 matches names that contain "_19000_".
        final String filesStringValueToLookFor = "_" + timestampInDays + "_";
        ArrayList<File> logsFile = new ArrayList<>();
        for (File file : sortedFiles) {

            // Filters files to include only the file whose name starts on
            // MOTION_PROCESSOR_SENSORS_LOGS_PREFIX and that belongs to timestampInDays
            if (file.getName().startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX) &&
                    (file.getName().contains(filesStringValueToLookFor)
                    || DateUtils.countTimestampInDaysFromTimestampInMilliseconds(file.lastModified(), (DateTimeZone) null) == timestampInDays)) {
                logsFile.add(file);
            }
        }
        return logsFile;
    }

    /**
     * Returns the logs directory entries, newest first by last-modified time, or an empty list
     * when it is missing or can't be listed.
     */
    private ArrayList<File> getSortedByLastModifiedLogFiles() {
        ArrayList<File> logsFile;
        File logsDirectory = new File(FileUtils.createExternalStorageFilePath("/logs"));

        if (!logsDirectory.exists() || logsDirectory.listFiles() == null) {
            return new ArrayList<>();
        }

        logsFile = new ArrayList<>();

        File[] files = logsDirectory.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null) {
                    logsFile.add(file);
                }
            }
        }

        Collections.sort(logsFile, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Descending order: a file modified at 200 is placed before one modified at 100,
                // because rhs < lhs gives -1.
                return rhs.lastModified() < lhs.lastModified() ? -1 : (rhs.lastModified() == lhs.lastModified() ? 0 : 1);
            }
        });

        return logsFile;
    }

    /**
     * Keeps order and stops as soon as the list reaches amount files; eligibility is decided by
     * shouldFileBeZipped.
     */
    private ArrayList<File> filesToZip(ArrayList<File> sortedFiles, int amount) {
        ArrayList<File> filesToZip = new ArrayList<>();

        for (File file : sortedFiles) {
            if (!shouldFileBeZipped(file)) {
                continue;
            }

            filesToZip.add(file);

            if (filesToZip.size() == amount) {
                break;
            }
        }

        return filesToZip;
    }

    /**
     * Determine if the file should be zipped and treated as technical support file.
     *
     * @param file the file to be examined
     * @return true if the file should be zipped
     */
    private boolean shouldFileBeZipped(File file) {
        String fileName = file.getName();

        // Excludes lock files, motion logs and check-in dumps (both added separately) and earlier
        // zip archives.
        return !fileName.endsWith(LOCKED_FILE_SUFFIX) && !fileName.startsWith(MOTION_PROCESSOR_SENSORS_LOGS_PREFIX)
                && !fileName.startsWith(CHECK_INS_FILE_PREFIX) && !fileName.endsWith(ZIP_FILE_SUFFIX);
    }

}
