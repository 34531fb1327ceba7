package com.privaria.aiii.screen.recorder.main.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the video editor on a video; "from" names the screen that opened it.
 */
public class EditNavigator {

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
}
