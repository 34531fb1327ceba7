/*
 * Inflates three child views and shows only one of them at a time through show. The three state
 * methods all go through show, which also makes this view visible again after a caller hid it.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ui.DuReTryView;

/**
 * Stands in for an empty list: a loading spinner, an empty tip or a retry view, one at a time.
 */
public class FeedEmptyView extends FrameLayout {

    private final View loadingView;
    private final TextView emptyView;
    private final DuReTryView retryView;

    public FeedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the children directly into this FrameLayout; the lookups below rely on these
        // ids existing in that layout.
        LayoutInflater.from(context).inflate(R.layout.durec_feed_empty_view, this);
        loadingView = findViewById(R.id.feed_empty_loading);
        emptyView = findViewById(R.id.feed_empty_tip);
        retryView = findViewById(R.id.feed_empty_retry);
    }

    public void setEmptyTip(int resId) {
        emptyView.setText(resId);
    }

    public void setRetryMsg(String msg) {
        retryView.setText(msg);
    }

    public void setOnRetryClickListener(DuReTryView.RefreshListener listener) {
        retryView.setRefreshListener(listener);
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showRetry() {
        show(retryView);
    }

    /**
     * Sets this view to VISIBLE again first, since callers may hide the whole view once rows
     * exist.
     */
    private void show(View view) {
        setVisibility(VISIBLE);
        // Exactly one child ends up visible, the one passed in; the other two are set to GONE.
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        retryView.setVisibility(view == retryView ? VISIBLE : GONE);
    }
}
