package com.dravelor.app.screen.recorder.main.videos.youtube.player;

import android.content.Context;
import android.widget.SeekBar;

import com.dravelor.app.screen.recorder.main.videos.youtube.controller.PlayerControllerView;
import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * The app's player view: the YouTube player with the PlayerControllerView under it. The screen stays
 * on while a video plays; fullscreen hides the controller until the player is touched.
 */
public class DefaultYouTubePlayerView extends CustomYouTubePlayerView {

    private PlayerControllerView controller;

    public DefaultYouTubePlayerView(Context context) {
        super(context);
    }

    @Override
    protected PlayerControllerView createController(Context context) {
        // controller has no initializer, so assigning it here holds even if the superclass calls
        // this method from its constructor.
        controller = new PlayerControllerView(context);
        controller.findViewById(R.id.durec_controller_play).setOnClickListener(playPauseClickListener);
        ((SeekBar) controller.findViewById(R.id.durec_controller_seekbar)).setOnSeekBarChangeListener(seekBarListener);
        addView(controller);
        return controller;
    }

    @Override
    protected void onPlayStateChanged(PlayState playState) {
        // The screen stays on only while PLAYING; pausing or ending lets it sleep.
        setKeepScreenOn(playState == PlayState.PLAYING);
    }

    @Override
    protected void updateFullscreenUi(boolean isFullscreen) {
        // In fullscreen the controller stays hidden until showControls runs.
        controller.setVisibility(isFullscreen ? GONE : VISIBLE);
    }

    @Override
    protected void showControls() {
        controller.setVisibility(VISIBLE);
    }
}
