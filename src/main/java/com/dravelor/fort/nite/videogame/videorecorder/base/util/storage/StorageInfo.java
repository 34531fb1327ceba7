package com.dravelor.fort.nite.videogame.videorecorder.base.util.storage;

import android.os.Environment;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

import java.io.File;

/**
 * Where recordings are saved.
 */
public class StorageInfo {

    public static class Config {

        /** The folder for recordings, or null when no storage is available. */
        public static String getSavePath() {
            File dir = ScreenRecorderApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            return dir == null ? null : dir.getPath();
        }
    }
}
