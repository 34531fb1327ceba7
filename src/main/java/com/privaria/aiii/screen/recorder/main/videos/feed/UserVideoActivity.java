/*
 * Shows one user's header and a vertical list of their videos, opened through start with the
 * user's details packed into intent extras. onCreate reads those extras, builds the header and
 * list views, reads the playback source once from VideoFeedLoader, then asks the loader for the
 * user's videos. Loaded videos are merged into the shared videos list that the adapter reads. The
 * load callback switches the empty view between empty, retry and hidden. Each row's holder either
 * opens its video along the route chosen by the stored source or shares its title and url, and it
 * reports the click with the label name.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.main.tools.BlurTransform;
import com.privaria.aiii.screen.recorder.main.common.EditNavigator;
import com.privaria.aiii.screen.recorder.main.tools.RoundedCornersTransform;
import com.privaria.aiii.screen.recorder.main.tools.ActionLauncher.ActionIntent;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.DuReTryView;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

import java.util.ArrayList;

public class UserVideoActivity extends BaseActivity {

    /**
     * User details copied from the launching intent; they fill the header and are passed on when a
     * video is opened in-app.
     */
    private int userId;
    private String userName;
    private String avatarUrl;
    private int videoCount;
    /**
     * Only used to tag the click report sent from openVideo.
     */
    private String labelName;

    private ImageView avatarBgView;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView videoCountView;

    private RecyclerView videoRecyclerView;
    private FeedEmptyView emptyView;

    private VideoAdapter adapter;
    /**
     * Backing list for VideoAdapter; loadVideos merges into it and the retry listener clears it.
     */
    private ArrayList<VideoInfo> videos = new ArrayList<>();

    /**
     * Thumbnail size applied to every row, set by computeItemSize before any holder is created.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Playback source read once in onCreate; openVideo picks the in-app or external route from it.
     */
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_video_feed_user);
        // readIntentExtras only fails when there is no intent, and then the activity closes before
        // any view setup.
        if (!readIntentExtras()) {
            finish();
            return;
        }
        initViews();
        source = VideoFeedLoader.getSource();
        loadVideos();
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null)
            return false;
        // Missing extras fall back to 0 for numbers and null for strings; these keys must match
        // the ones written by start.
        userId = intent.getIntExtra("userId", 0);
        userName = intent.getStringExtra("userName");
        avatarUrl = intent.getStringExtra("avatarUrl");
        videoCount = intent.getIntExtra("videoCount", 0);
        labelName = intent.getStringExtra("labelName");
        return true;
    }

    private void initViews() {
        avatarBgView = findViewById(R.id.user_avatar_bg);
        avatarView = findViewById(R.id.user_avatar);
        userNameView = findViewById(R.id.user_name);
        videoCountView = findViewById(R.id.user_video_count);

        // The same avatar is loaded twice: a blurred copy fills the header background, and a
        // rounded copy, with a default icon while loading and on error, sits on top.
        ImageLoader.with(this)
                .load(avatarUrl)
                .transform(new BlurTransform(this, 2, 10))
                .into(avatarBgView);

        int cornersPx = getResources().getDimensionPixelSize(R.dimen.durec_avatar_corner);
        ImageLoader.with(this).load(avatarUrl)
                .placeholder(R.drawable.durec_live_default_icon_big)
                .error(R.drawable.durec_live_default_icon_big)
                .transform(new RoundedCornersTransform(this, cornersPx)).into(avatarView);

        userNameView.setText(userName);
        // The count is turned into a string before formatting, so 12 is passed as "12" into the
        // localized total-videos text.
        videoCountView.setText(getString(R.string.durec_user_publish_total_video, "" + videoCount));

        videoRecyclerView = findViewById(R.id.user_video_recycle_view);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.user_video_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        // Retry drops the current list, so the reload fills it with only the freshly loaded
        // videos.
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                videos.clear();
                loadVideos();
            }
        });

        // Must run before the first adapter is attached, because each VideoViewHolder reads
        // itemWidth and itemHeight in its constructor.
        computeItemSize();
    }

    /**
     * Rows span the full screen width with a 16:9 thumbnail; on a 1080-pixel-wide screen, integer
     * division gives 1080 * 9 / 16 = 607 pixels high.
     */
    private void computeItemSize() {
        int width = ScreenUtils.getScreenWidth(this);
        itemWidth = width;
        itemHeight = width * 9 / 16;
    }

    private void loadVideos() {
        VideoFeedLoader.load(userId, new VideoFeedLoader.VideosCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ArrayList<VideoInfo> videos, int total) {
                // Entries that equals() matches to incoming ones are removed before adding, so a
                // reload moves them to the end instead of keeping two copies.
                if (videos != null) {
                    UserVideoActivity.this.videos.removeAll(videos);
                    UserVideoActivity.this.videos.addAll(videos);
                }
                // The adapter is created on the first successful load only; later loads reuse it.
                if (adapter == null) {
                    adapter = new VideoAdapter();
                    videoRecyclerView.setAdapter(adapter);
                }

                // Rows are refreshed only when a non-empty batch arrived; a null or empty batch
                // leaves them as they are.
                if (videos != null && videos.size() > 0) {
                    adapter.notifyDataSetChanged();
                }

                // The empty tip depends on the merged list rather than the batch, so an empty
                // batch after earlier results still hides the empty view.
                if (UserVideoActivity.this.videos.size() == 0) {
                    emptyView.showEmpty();
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String message) {
                // Failure keeps any rows already loaded and shows the retry view, whose listener
                // clears the list and loads again.
                emptyView.showRetry();
            }
        });
    }

    /**
     * Launches this screen; these extra keys are the ones readIntentExtras reads back, so both
     * must change together.
     */
    public static void start(Context context, int userId, String userName, String avatarUrl, int videoCount, String labelName) {
        Intent intent = new Intent(context, UserVideoActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("avatarUrl", avatarUrl);
        intent.putExtra("videoCount", videoCount);
        intent.putExtra("labelName", labelName);
        context.startActivity(intent);
    }

    /**
     * Binds rows straight from the activity's videos list, so getItemCount follows that list's
     * current size.
     */
    class VideoAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(UserVideoActivity.this);
            View view = inflater.inflate(R.layout.durec_video_feed_item_layout, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(videos.get(position));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind and read by the click listeners at click time, so a recycled holder acts on
         * the video it now shows, and a holder not yet bound ignores clicks.
         */
        private VideoInfo video;
        private ImageView thumbView;
        private TextView titleView;
        private ImageView shareView;

        private VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.video_feed_image);
            // Every thumbnail gets the size from computeItemSize, overriding whatever size the
            // item layout declares.
            ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            thumbView.setLayoutParams(layoutParams);
            titleView = itemView.findViewById(R.id.video_feed_name);
            shareView = itemView.findViewById(R.id.video_feed_share);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video != null) {
                        // The shared text is the title, a space, then the url.
                        String shareText = video.title + " " + video.url;
                        EditNavigator.shareText(UserVideoActivity.this, shareText, null);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (video != null) {
                        openVideo(video);
                    }
                }
            });
        }

        /**
         * Replaces the held video and reloads cover and title; the placeholder covers both loading
         * and failed loads.
         */
        public void bind(VideoInfo data) {
            video = data;
            ImageLoader.with(UserVideoActivity.this).load(video.coverUrl)
                    .placeholder(R.drawable.durec_local_video_placeholder)
                    .error(R.drawable.durec_local_video_placeholder)
                    .into(thumbView);
            titleView.setText(video.title);
        }

        private void openVideo(VideoInfo video) {
            // The ActionIntent carries the video url as data; action, optional package and extras
            // are chosen below before start is called with this activity.
            ActionIntent intent = new ActionIntent();
            intent.data = video.url;

            // source 1 plays the video in-app, otherwise it is handed to the YouTube app
            if (source == 1) {
                intent.action = "com.dravelor.fort.nite.videogame.videorecorder.VIEW_YOUTUBE_VIDEO";
            } else {
                intent.action = Intent.ACTION_VIEW;
                intent.packageName = "com.google.android.youtube";
            }

            Bundle bundle = new Bundle();
            bundle.putString("title", video.title);
            bundle.putString("description", video.description);

            // Only the in-app route gets the origin marker and the user's details, alongside the
            // title and description that both routes receive.
            if (source == 1) {
                bundle.putString("from", "userVideo");
                bundle.putInt("userId", userId);
                bundle.putString("userName", userName);
                bundle.putString("avatarUrl", avatarUrl);
                bundle.putInt("videoCount", videoCount);
            }

            intent.extras = bundle;

            intent.start(UserVideoActivity.this);
            // The report label joins title, label name and a user suffix with underscores, so
            // title "Clutch" with label "Top" gives "Clutch_Top_user"; a null label becomes "null"
            // through string concatenation.
            ErrorReporter.report("feed_details", "feed_video_click", video.title + "_" + labelName + "_user");
        }
    }

    @Override
    public String getPageName() {
        return "用户视频界面";
    }
}
