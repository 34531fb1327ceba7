/*
 * Entry point for the video-edit home screen shortcut. On creation it opens a picker for one
 * video, reusing request code 123. When the picker answers, the first picked path opens in
 * VideoEdit2Activity tagged "shortcut", and the activity finishes whatever the result.
 * createShortcut installs the shortcut from a background thread.
 */
package com.privaria.aiii.screen.recorder.main.shortcut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privaria.aiii.screen.recorder.ShortcutReceiver;
import com.privaria.aiii.screen.recorder.main.picture.picker.MediaPicker;
import com.privaria.aiii.screen.recorder.main.picture.picker.model.PickedMedia;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.ShortcutHelper;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

import java.util.ArrayList;

public class VideoEditShortcutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaPicker.getInstance()
                .enableCamera(false)
                .setMaxCount(1)
                .setMediaType(0)
                .setPreview(false)
                .setTitle(getString(R.string.durec_select_video))
                .start(this, 123);
        reportClick();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request launches the editor; canceled or unrelated
        // results fall through to finish.
        if (resultCode == RESULT_OK && requestCode == 123) {
            if (data != null) {
                // The key must match the one the picker writes its selection under.
                ArrayList<PickedMedia> mediaList = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (mediaList != null && mediaList.size() > 0) {
                    VideoEdit2Activity.launch(this, mediaList.get(0).getPath(), "shortcut");
                }
            }

        }
        // Always finishing means this activity only lives while the picker is open.
        finish();

    }


    private void reportClick() {
        ErrorReporter.report("trim_details", "editshortcut_click", null);
    }


    /**
     * Shortcut creation is posted to the background and the toast appears at once, without waiting
     * for creation to succeed; the shortcut targets this class, so tapping it reopens the picker.
     */
    public static void createShortcut(Context context) {
        final String name = context.getString(R.string.durec_video_edit_shortcut);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ShortcutHelper.create(context.getApplicationContext(), name, R.drawable.durec_video_edit_shortcut_icon, VideoEditShortcutActivity.class.getName(), ShortcutReceiver.class.getName());
            }
        });

        ToastUtils.show(context.getResources().getString(R.string.durec_created_screen_videos_shortcut, name));
    }
    @Override
    public String getPageName() {
        return "编辑功能快捷方式";
    }
}
