package com.quanenix.sdk.notify.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the notify SDK.
 */
public class FileUtils {

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    /** Deletes a file or a whole folder tree. */
    public static boolean delete(File file) {
        // file must not be null. listFiles is null for a plain file or an unreadable folder, so
        // only folders recurse. A child's failure is ignored, but it then makes the final delete
        // fail.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file or a folder tree to dst; an existing file is replaced only with overwrite.
     */
    public static void copy(File src, File dst, boolean overwrite) throws IOException {
        if (src.isDirectory()) {
            // An existing folder is merged into; a plain file at dst makes mkdirs fail.
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("cannot make " + dst);
            }
            String[] names = src.list();
            // An unreadable folder lists as null and copies nothing.
            for (String name : names == null ? new String[0] : names) {
                copy(new File(src, name), new File(dst, name), overwrite);
            }
            return;
        }
        // Only files are skipped; folders are always merged.
        if (dst.exists() && !overwrite) {
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
