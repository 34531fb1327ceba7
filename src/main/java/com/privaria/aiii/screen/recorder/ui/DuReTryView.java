/*
 * A centred text view that shows the retry string and calls its RefreshListener on each tap.
 */
package com.privaria.aiii.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * The "load failed, tap to retry" view: a tap calls the refresh listener.
 */
public class DuReTryView extends TextView {

    public interface RefreshListener {
        void onRefresh();
    }

    public DuReTryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.durec_retry);
    }

    public void setRefreshListener(final RefreshListener listener) {
        // A null listener is not guarded, so a tap then throws NullPointerException. Each call
        // replaces the click listener set before.
        setOnClickListener(v -> listener.onRefresh());
    }
}
