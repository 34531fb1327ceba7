package com.privaria.aiii.screen.recorder.main.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the video editor on a video ("from" names the screen that opened it), or shares text.
 */
public class EditNavigator {

    /**
     * Named by string, so no compile-time link to the editor class exists. If that class is
     * renamed, startActivity() throws ActivityNotFoundException.
     */
    static final String EDITOR = "com.privaria.aiii.screen.recorder.main.videos.edit.activities.VideoEditActivity";

    public static void open(Context context, String videoPath, String from) {
        Intent intent = new Intent().setClassName(context, EDITOR);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the share sheet for a text, under the given chooser title (may be null). */
    public static void shareText(Context context, String text, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The flag goes on the chooser because the chooser is the intent that is started.
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
