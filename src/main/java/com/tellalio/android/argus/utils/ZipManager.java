package com.tellalio.android.argus.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive and tells its listener how it went.
 */
public class ZipManager {

    /**
     * Hears an archive being made; the outcome may arrive on a background thread.
     */
    public interface ZipProcessListener {
        void onStartZipping();

        void onZipFinished(String zipFilePath);

        void onZipFailed(Exception e);
    }

    private final ZipProcessListener mListener;

    public ZipManager(ZipProcessListener listener) {
        mListener = listener;
    }

    /**
     * Writes the files, each under its own name, into the archive at the path.
     */
    public void zip(List<File> files, String zipFilePath) {
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            mListener.onZipFailed(e);
            return;
        }
        mListener.onZipFinished(zipFilePath);
    }
}
