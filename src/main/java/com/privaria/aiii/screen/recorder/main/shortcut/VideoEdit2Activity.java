/*
 * Reuses the inherited video editor unchanged under its own activity class. launch passes the
 * video path and a source tag, and adds NEW_TASK so it can start from any context and CLEAR_TOP to
 * clear activities above an existing instance.
 */
package com.privaria.aiii.screen.recorder.main.shortcut;

import android.content.Context;
import android.content.Intent;

import com.privaria.aiii.screen.recorder.main.videos.edit.activities.VideoEditActivity;

public class VideoEdit2Activity extends VideoEditActivity {

    public static void launch(Context context, String videoPath, String from) {
        Intent intent = new Intent(context, VideoEdit2Activity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
