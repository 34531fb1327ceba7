package com.dravelor.app.screen.recorder.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Deletes a file, or a folder with its contents; true when nothing is left. */
    public static boolean delete(File file) {
        // A folder's children go first, because File.delete removes only an empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A file that is already gone also counts as success.
        return file.delete() || !file.exists();
    }
}
