/*
 * Lists the .mp4 files of the configured save directory in a RecyclerView and reloads them on
 * every onResume, so files added or removed elsewhere appear. The videos list belongs to this
 * fragment and is shared by reference with the RowAdapter. load therefore changes it in place and
 * then notifies the adapter. Each row opens the editor when clicked, and its delete button runs
 * VideoDeleter; a successful delete reloads the list.
 */
package com.dravelor.app.screen.recorder.main.videos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.privaria.aiii.screen.recorder.main.common.EditNavigator;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.ui.list.adapter.RowAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home's local videos tab: the recordings (.mp4) in the save location, newest first. A row
 * opens the video's editor; its delete button deletes the video after a confirm dialog.
 */
public class LocalVideoFragment extends Fragment {

    /**
     * The same list instance is kept for the fragment's whole life because the adapter holds it.
     * Replacing it would leave the adapter showing an old list.
     */
    private final List<File> videos = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private FeedEmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.durec_video_feed_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.video_feed_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RowAdapter<>(videos, R.layout.durec_local_video_item, this::bind);
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.video_feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        String dir = StorageInfo.Config.getSavePath();
        // A null save path and an unreadable directory both leave files null, which gives an empty
        // list. The suffix test is case-sensitive, so a file ending in .MP4 is skipped.
        File[] files = dir == null ? null : new File(dir).listFiles((d, name) -> name.endsWith(".mp4"));
        videos.clear();
        if (files != null) {
            videos.addAll(Arrays.asList(files));
        }
        // Sorts by modification time, newest first: a file modified at 2000 ms comes before one
        // modified at 1000 ms.
        videos.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.notifyDataSetChanged();
        if (videos.isEmpty()) {
            emptyView.showEmpty();
        } else {
            // Hides the empty view whenever there are rows, because an earlier empty load may have
            // shown it.
            emptyView.setVisibility(View.GONE);
        }
    }

    private void bind(View row, File video) {
        String path = video.getPath();
        ((TextView) row.findViewById(R.id.local_video_name)).setText(video.getName());
        // path is captured for each row, so a click opens the video that row was bound with.
        row.setOnClickListener(v -> EditNavigator.open(getContext(), path, "localVideos"));
        row.findViewById(R.id.local_video_delete).setOnClickListener(v -> {
            VideoDeleter deleter = new VideoDeleter(getContext(), path);
            deleter.setDeleteCallback(new VideoDeleter.DeleteCallback() {
                @Override
                public void onDeleteSuccess() {
                    // The callback can arrive after the fragment's view is gone; skipping load
                    // then avoids updating views of a destroyed layout.
                    if (getView() != null) {
                        load();
                    }
                }

                @Override
                public void onDeleteFail() {
                }
            });
            deleter.showConfirmDialog();
        });
    }
}
