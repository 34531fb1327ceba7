package com.dravelor.fort.nite.videogame.videorecorder.base.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Finds a removable SD card.
 */
public class SdCardHelper {

    /** The root of a mounted removable card, or null when there is none. */
    public static String getSdCardPath(Context context) {
        // An entry is null for a storage that is not available right now.
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // Strip the app's own Android/data/<package>/files part.
                String path = dir.getPath();
                int index = path.indexOf("/Android/data/");
                // For example, "/storage/1234-5678/Android/data/…" gives "/storage/1234-5678".
                // Without the marker, or with it at index 0, the whole path stays.
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }
}
