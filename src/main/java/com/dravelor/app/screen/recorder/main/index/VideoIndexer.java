package com.dravelor.app.screen.recorder.main.index;

import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The device's media index of the videos and screenshots.
 */
public class VideoIndexer {

    /** Has the media scanner add a finished file (a video or an image) to the media index. */
    public static void add(String path) {
        // The scan runs asynchronously with no callback, so the index entry may appear after this
        // returns.
        MediaScannerConnection.scanFile(ScreenRecorderApplication.getAppContext(), new String[]{path}, null, null);
    }

    /** Drops the video's entry from the media index. */
    public static void removeVideo(String path) {
        // Matches the stored path exactly; a path written in a different form deletes nothing.
        ScreenRecorderApplication.getAppContext().getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    /** Drops the image's entry from the media index. */
    public static void removeImage(String path) {
        ScreenRecorderApplication.getAppContext().getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }
}
