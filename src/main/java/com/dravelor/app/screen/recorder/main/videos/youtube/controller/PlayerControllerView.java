/*
 * Inflates a fixed layout into itself and offers setters that format nothing. Times arrive as
 * ready-made strings, and progress is scaled to the seek bar's 0-1000 range.
 */
package com.dravelor.app.screen.recorder.main.videos.youtube.controller;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * The player's control bar: play/pause, the current time, a seek bar out of 1000 and the duration.
 */
public class PlayerControllerView extends LinearLayout {

    private final ImageView playButton;
    private final TextView currentView;
    private final SeekBar seekBar;
    private final TextView durationView;

    public PlayerControllerView(Context context) {
        super(context);
        inflate(context, R.layout.durec_youtube_controller, this);
        playButton = findViewById(R.id.durec_controller_play);
        currentView = findViewById(R.id.durec_controller_current);
        seekBar = findViewById(R.id.durec_controller_seekbar);
        durationView = findViewById(R.id.durec_controller_duration);
    }

    public void setCurrentTime(String time) {
        currentView.setText(time);
    }

    public void setDurationTime(String time) {
        durationView.setText(time);
    }

    /**
     * The play button and the seek bar are enabled or disabled together, while the time labels
     * stay as they are.
     */
    public void setControllerButtonsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
    }

    /** Shows pause while playing and play otherwise. */
    public void setPlaying(boolean playing) {
        // The selected state follows playing together with the icon swap, so styles based on that
        // state match the icon.
        playButton.setSelected(playing);
        playButton.setImageResource(playing ? R.drawable.durec_player_pause : R.drawable.durec_player_play);
    }

    public void setProgress(int current, int duration) {
        // 1000L makes the product a long, so 1000 * current cannot overflow an int. For example,
        // 125000 ms of 500000 ms gives 250, and a duration of zero or less shows 0.
        seekBar.setProgress(duration > 0 ? (int) (1000L * current / duration) : 0);
    }
}
