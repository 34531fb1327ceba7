/*
 * Builds the page from the intent, puts a DefaultYouTubePlayerView at the top of the container and
 * adds up real playing time from play-state callbacks. playingSince marks the start of the current
 * playing stretch and is 0 when nothing is playing; playTime sums the stretches already closed.
 * onDestroy releases the player and reports that sum for feed launches.
 */
package com.dravelor.app.screen.recorder.main.videos.youtube.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.main.videos.feed.UserVideoActivity;
import com.privaria.aiii.screen.recorder.main.videos.feed.VideoFeedReport;

/**
 * The in-app player, started by the VIEW_YOUTUBE_VIDEO action: data is the video's YouTube URL,
 * extras "title" and "description". From a user's page ("from"="userVideo") the user's extras
 * show a row that opens that user's videos. From the feed ("videoId") the time played is reported
 * when the screen closes.
 */
public class YouTubePlayerActivity extends BaseActivity {

    private DefaultYouTubePlayerView playerView;
    private long playingSince;
    /**
     * Both values use elapsedRealtime, so changes to the wall clock do not affect the total.
     */
    private long playTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_youtube_player_layout);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.youtube_player_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.youtube_player_description)).setText(intent.getStringExtra("description"));
        if ("userVideo".equals(intent.getStringExtra("from"))) {
            TextView userView = findViewById(R.id.youtube_player_user);
            userView.setVisibility(View.VISIBLE);
            userView.setText(intent.getStringExtra("userName"));
            // Missing userId or videoCount extras are passed on as 0.
            userView.setOnClickListener(v -> UserVideoActivity.start(this, intent.getIntExtra("userId", 0),
                    intent.getStringExtra("userName"), intent.getStringExtra("avatarUrl"),
                    intent.getIntExtra("videoCount", 0), null));
        }
        // Index 0 with height 0 and weight 1 puts the player first and lets it take all the height
        // the other children leave free.
        playerView = new DefaultYouTubePlayerView(this);
        ((LinearLayout) findViewById(R.id.youtube_player_container)).addView(playerView, 0,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        playerView.setOnPlayStateChangedListener(state -> {
            if (state == CustomYouTubePlayerView.PlayState.PLAYING) {
                playingSince = SystemClock.elapsedRealtime();
            } else if (playingSince > 0) {
                playTime += SystemClock.elapsedRealtime() - playingSince;
                playingSince = 0;
            }
        });
        playerView.setVideoUrl(intent.getDataString());
        playerView.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.release();
        // Time is reported only when a videoId extra marks a feed launch. The total holds only the
        // stretches closed by a state change before this point.
        if (getIntent().hasExtra("videoId")) {
            VideoFeedReport.reportVideoPlayTime(getIntent().getIntExtra("videoId", 0), playTime);
        }
    }

    @Override
    public String getPageName() {
        return "YouTube播放页";
    }
}
