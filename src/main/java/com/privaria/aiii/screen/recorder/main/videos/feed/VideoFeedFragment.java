/*
 * Shows a label's videos in a RecyclerView, bound row by row through bind. Loading needs two
 * things: the page has been selected (onSelected) and the view exists. loadOnce checks both from
 * each side, and the loaded flag stops a second request. The loader's callbacks fill the shared
 * videos list, notify the adapter and switch FeedEmptyView between loading, empty, retry or
 * hidden. A row click opens the video, through the in-app player or the YouTube app depending on
 * the "behavior" argument.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.common.EditNavigator;
import com.privaria.aiii.screen.recorder.main.tools.ActionLauncher.ActionIntent;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.ui.list.adapter.RowAdapter;

import java.util.ArrayList;

/**
 * One label's videos ("id", "name" and "behavior" arguments). The list loads when its page is
 * first selected. A row opens the video, its share button shares it, and the publisher's name
 * opens the publisher's videos.
 */
public class VideoFeedFragment extends Fragment {

    /**
     * The adapter reads this list directly, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final ArrayList<VideoInfo> videos = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private FeedEmptyView emptyView;
    /**
     * Once set, this stays true for the fragment's life, even across view recreation.
     */
    private boolean selected;
    /**
     * Set before the request starts, so a second call to loadOnce does not send a duplicate
     * request.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.durec_video_feed_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.video_feed_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RowAdapter<>(videos, R.layout.durec_video_feed_item_layout, this::bind);
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.video_feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        // Retry calls load directly and bypasses the loaded check, so each tap sends a new
        // request.
        emptyView.setOnRetryClickListener(this::load);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where the page was selected before the view existed.
        loadOnce();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view starts empty, so clearing the flag lets the next onViewCreated load
        // again, since selected is still true.
        loaded = false;
    }

    public void onSelected() {
        selected = true;
        loadOnce();
    }

    private void loadOnce() {
        if (selected && !loaded && getView() != null) {
            loaded = true;
            load();
        }
    }

    private void load() {
        emptyView.showLoading();
        VideoFeedLoader.loadLabel(getArguments().getInt("id"), new VideoFeedLoader.VideosCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<VideoInfo> result, int total) {
                // The view may have been destroyed while the request was in flight; updating it
                // then would touch views that are gone.
                if (getView() == null) {
                    return;
                }
                videos.clear();
                // A null result is treated as an empty list and shows the empty tip.
                if (result != null) {
                    videos.addAll(result);
                }
                adapter.notifyDataSetChanged();
                if (videos.isEmpty()) {
                    emptyView.showEmpty();
                } else {
                    // When there are rows, the whole empty view is hidden; FeedEmptyView.show
                    // makes it visible again on the next load.
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                if (getView() != null) {
                    emptyView.showRetry();
                }
            }
        });
    }

    private void bind(View row, final VideoInfo video) {
        ImageView thumb = row.findViewById(R.id.video_feed_image);
        ImageLoader.with(getContext()).load(video.coverUrl)
                .placeholder(R.drawable.durec_local_video_placeholder)
                .error(R.drawable.durec_local_video_placeholder)
                .into(thumb);
        ((TextView) row.findViewById(R.id.video_feed_name)).setText(video.title);
        TextView userView = row.findViewById(R.id.video_feed_user);
        // Rows are recycled, so visibility is set both ways to clear what an earlier video left
        // behind.
        userView.setVisibility(video.user == null ? View.GONE : View.VISIBLE);
        if (video.user != null) {
            userView.setText(video.user.name);
            // Passes the publisher's details plus this label's "name" argument as the last value.
            userView.setOnClickListener(v -> UserVideoActivity.start(getContext(), video.user.id, video.user.name,
                    video.user.avatarUrl, video.user.videoCount, getArguments().getString("name")));
        }
        row.findViewById(R.id.video_feed_share).setOnClickListener(v -> {
            // The shared text is the title, a space, then the URL.
            EditNavigator.shareText(getContext(), video.title + " " + video.url, null);
            VideoFeedReport.reportShareClick(video.id);
        });
        row.setOnClickListener(v -> open(video));
        // Reported on each bind, so a row scrolled out and back is counted again.
        VideoFeedReport.reportVideoShow(video.id);
    }

    /** Behavior 1 plays in the app's own player, any other in the YouTube app. */
    private void open(VideoInfo video) {
        // Any behavior value other than 1, including a missing argument (read as 0), opens the
        // video in the YouTube app.
        boolean inApp = getArguments().getInt("behavior") == 1;
        ActionIntent intent = new ActionIntent();
        intent.data = video.url;
        // The in-app action has no package set, so any app that declares that action can receive
        // it.
        intent.action = inApp ? "com.dravelor.fort.nite.videogame.videorecorder.VIEW_YOUTUBE_VIDEO" : Intent.ACTION_VIEW;
        intent.packageName = inApp ? null : "com.google.android.youtube";
        intent.extras = new Bundle();
        intent.extras.putString("title", video.title);
        intent.extras.putString("description", video.description);
        // The extras go to both targets alike.
        intent.extras.putInt("videoId", video.id);
        intent.start(getContext());
        VideoFeedReport.reportVideoClick(video.id);
    }
}
