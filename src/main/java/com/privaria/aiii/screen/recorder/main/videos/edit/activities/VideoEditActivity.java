/*
 * Reads the video path and opener from the launching intent, shows the file name as the title, and
 * starts playing the video right away in a VideoView. Back closes the screen. Done passes the same
 * path to the result screen and closes this one.
 */
package com.privaria.aiii.screen.recorder.main.videos.edit.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravelor.app.screen.recorder.main.videos.VideoEditResultActivity;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.TitleBar;

import java.io.File;

/**
 * The video editor on extra_video_path ("from" names the opener): it plays the video, and Done
 * opens the result screen on it.
 */
public class VideoEditActivity extends BaseActivity {
    protected String videoPath;
    protected String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_video_edit_activity);
        // The path comes only from the intent extra, and the title and player below both read it.
        videoPath = getIntent().getStringExtra("extra_video_path");
        from = getIntent().getStringExtra("from");
        TitleBar.forActivity(this).setBackListener(this::finish);
        ((TextView) findViewById(R.id.durec_title)).setText(new File(videoPath).getName());
        VideoView video = findViewById(R.id.durec_edit_video);
        video.setVideoPath(videoPath);
        video.start();
        findViewById(R.id.durec_edit_done).setOnClickListener(v -> {
            // The editor finishes after handing off, so Back from the result screen skips it.
            VideoEditResultActivity.start(this, videoPath, false, 0);
            finish();
        });
    }

    @Override
    public String getPageName() {
        // The page name this activity reports to BaseActivity.
        return "videoEdit";
    }
}
