package com.quanenix.sdk.dxbase;

import android.content.Context;

import com.drateria.diii.notify.NotifyManager;

import java.io.File;

/**
 * Maps the SDK's folder names ("download", ".cache") to folders in the app's external files
 * directory, or its internal files directory when there is no external one.
 */
public class DirectoryHelper {

    public static File resolve(String dirName, String subDir, boolean checkExist) {
        return resolve(dirName, subDir, checkExist, true);
    }

    /**
     * @param checkExist return null when the folder does not exist
     * @param create     make the folder when it is missing
     */
    public static File resolve(String dirName, String subDir, boolean checkExist, boolean create) {
        // Precondition: NotifyManager has a context (see TaskScheduler.isDisabled), or the next
        // line fails.
        Context context = NotifyManager.getContext();
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        if (subDir != null) {
            dir = new File(dir, subDir);
        }
        // With checkExist nothing is ever made, so a missing folder yields null. A failed mkdirs
        // is ignored, and the returned folder may not exist.
        if (create && !checkExist) {
            dir.mkdirs();
        }
        return checkExist && !dir.exists() ? null : dir;
    }
}
