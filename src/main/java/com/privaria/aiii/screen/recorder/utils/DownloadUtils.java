/*
 * Checks the address and file name on the caller's thread, then copies the response body on
 * BackgroundExecutor into a ".part" file next to the target. That file is renamed to the real name
 * only after the whole body is written. The caller gets no signal of success; a failure in the
 * background only deletes the part file and logs an error.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.content.Context;
import android.os.Environment;

import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads a file into the app's download folder. The transfer runs in the background and the
 * file appears under its name once complete; a bad address or name fails at once.
 */
public class DownloadUtils {

    public static class DownloadException extends Exception {
        DownloadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static File getDownloadDir(Context context) {
        // May be null when shared storage is not available; downloadFile checks for that.
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static void downloadFile(Context context, String url, String fileName) throws DownloadException {
        URL address;
        try {
            address = new URL(url);
        } catch (MalformedURLException e) {
            throw new DownloadException("Not an address: " + url, e);
        }
        File dir = getDownloadDir(context);
        // A name with a separator is refused so the file stays inside the folder. For example,
        // "a/b.mp4" fails, and so do null and "".
        if (dir == null || fileName == null || fileName.isEmpty() || fileName.contains(File.separator)) {
            throw new DownloadException("No place for the file " + fileName, null);
        }
        // downloadFile returns as soon as the task is queued; later errors are never thrown to the
        // caller.
        BackgroundExecutor.execute(() -> {
            // Writing under a temporary name means a file with the final name exists only once its
            // download is complete.
            File part = new File(dir, fileName + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) address.openConnection();
                // Try-with-resources closes both streams before the rename, so the part file is
                // fully written first. getInputStream throws IOException for an error status,
                // which skips the copy.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                // renameTo reports failure through its return value, so this turns it into the
                // IOException that the cleanup below handles.
                if (!part.renameTo(new File(dir, fileName))) {
                    throw new IOException("Could not keep " + fileName);
                }
            } catch (IOException e) {
                // Removes the partial file so that a failed download leaves nothing behind under
                // either name.
                part.delete();
                Logger.error("DownloadUtils", "Download failed: " + url, e);
            }
        });
    }
}
