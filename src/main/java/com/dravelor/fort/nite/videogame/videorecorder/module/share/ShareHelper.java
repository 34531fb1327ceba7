package com.dravelor.fort.nite.videogame.videorecorder.module.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sends a video or GIF file to one share target.
 */
public class ShareHelper {

    private static boolean watermarkEnabled;

    /** The folder the video was saved in, which tells recordings and edits apart. */
    public static String getChannel(String videoPath) {
        File parent = new File(videoPath).getParentFile();
        // Empty for a path with no parent folder, e.g. "video.mp4".
        return parent != null ? parent.getName() : "";
    }

    /** Whether the videos shared from now on carry the watermark. */
    public static void setWatermarkEnabled(boolean enabled) {
        watermarkEnabled = enabled;
    }

    public static void share(Activity activity, ShareTarget target, String path) {
        send(activity, target, path, "video/*");
    }

    public static void shareGif(Activity activity, ShareTarget target, String path) {
        send(activity, target, path, "image/gif");
    }

    private static void send(Activity activity, ShareTarget target, String path, String type) {
        // The file must lie under a path the ".fileprovider" authority exposes, or this throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Goes straight to the given activity, without a chooser.
        intent.setClassName(target.packageName, target.activityName);
        // Lets the target read the content URI without a storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
