package com.dravelor.fort.nite.videogame.videorecorder.base.util.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

import java.io.File;

/**
 * Where recordings are saved, and the free space of the storages they can go to.
 */
public class StorageInfo {

    /** Free bytes of the internal (shared) storage. */
    public static long getInternalStorage() {
        // This is the primary shared storage, which the method name calls internal.
        return freeBytes(Environment.getExternalStorageDirectory().getPath());
    }

    /** Free bytes of the SD card; 0 without one. */
    public static long getSdCardStorage() {
        String path = SdCardHelper.getSdCardPath(ScreenRecorderApplication.getAppContext());
        return path == null ? 0 : freeBytes(path);
    }

    private static long freeBytes(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read, and that is
            // reported as 0 free.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static class Config {

        /** The folder for recordings, or null when no storage is available. */
        public static String getSavePath() {
            Context context = ScreenRecorderApplication.getAppContext();
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // Any location but 0 is the SD card, the second external storage, when one is there.
            File[] dirs = context.getExternalFilesDirs(Environment.DIRECTORY_MOVIES);
            // With no second storage this falls back to the primary folder, so the setting alone
            // never makes the path null.
            if (PreferenceHelper.getSaveLocation() != 0 && dirs.length > 1 && dirs[1] != null) {
                dir = dirs[1];
            }
            // Null when even the primary storage is not available.
            return dir == null ? null : dir.getPath();
        }
    }
}
