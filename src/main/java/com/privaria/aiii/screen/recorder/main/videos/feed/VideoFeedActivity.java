/*
 * Hosts the tabbed video feed: it loads the list of feed labels from VideoFeedLoader, builds one
 * VideoFeedFragment page per label and binds them to a ViewPager and a sliding tab strip. While
 * loading, the empty view shows progress. A failure shows retry, whose listener loads again and
 * reports the retry. The launch origin travels in the "form" extra, written by start and by the
 * shortcut bundle; it tags the entry report and decides whether Glide's memory cache is cleared on
 * destroy. startTime, set in onCreate, gives the duration reported in onDestroy, and while the
 * feed-hint preference is set, back shows an exit prompt instead of leaving.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.ShortcutReceiver;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.DuReTryView;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.ShortcutHelper;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Video list.
 *
 * 1. load the feed labels once the page opens, one tab per label
 * 2. when loading fails, display a retry view
 */
public class VideoFeedActivity extends BaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private FeedEmptyView emptyView;
    private VideoPagerAdapter pagerAdapter;
    /**
     * Launch origin from the "form" extra; null when absent.
     */
    private String from = null;
    /**
     * Stays 0 until onCreate finishes its setup; onDestroy reports a duration only when it is
     * non-zero.
     */
    private long startTime; // 用于统计停留时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_video_feed_layout);
        // Views must be found before loadFeeds, whose callbacks drive emptyView.
        initViews();
        initTitle();
        loadFeeds();
        // The origin is read after loading starts; only the reports and the destroy-time cache
        // clearing use it.
        readFrom();
        startTime = System.currentTimeMillis();
    }

    private void initViews() {
        viewPager = findViewById(R.id.feed_view_pager);
        tabLayout = findViewById(R.id.feed_tab_layout);
        emptyView = findViewById(R.id.feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadFeeds();
                reportRetry();
            }
        });
    }

    private void initTitle() {
        TextView titleView = findViewById(R.id.durec_title);
        titleView.setText(R.string.durec_screen_vids);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.durec_video_feed_toolbar_title_margin);

        View backView = findViewById(R.id.durec_back);
        // With the back arrow hidden, leaving goes through onBackPressed.
        backView.setVisibility(View.GONE);
    }

    private void loadFeeds() {
        // Each call, retries included, resets the empty view to a visible loading state before
        // requesting labels.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        VideoFeedLoader.load(new VideoFeedLoader.FeedCallback() {
            @Override
            public void onSuccess(ArrayList<VideoFeedItem> items) {
                // A list with labels builds pages; null or an empty list shows the empty tip.
                if (items != null && !items.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    setupPages(items, getBehavior());
                } else {
                    emptyView.showEmpty();
                }
            }

            @Override
            public void onFailure(String message) {
                emptyView.showRetry();
            }
        });
    }

    /**
     * The loader's source is handed to every page as its "behavior" argument.
     */
    private int getBehavior() {
        return VideoFeedLoader.getSource();
    }

    private void setupPages(ArrayList<VideoFeedItem> items, int behavior) {
        // fragments and titles are filled in step, so index i of each belongs to the same label;
        // getItem and getPageTitle rely on this.
        List<Fragment> fragments = new ArrayList<>(items.size());
        List<String> titles = new ArrayList<>(items.size());

        for (VideoFeedItem item : items) {
            VideoFeedFragment fragment = new VideoFeedFragment();
            Bundle bundle = new Bundle();
            // Each page gets the shared behavior plus its own label id and name through its
            // arguments bundle.
            bundle.putInt("behavior", behavior);
            bundle.putInt("id", item.id);
            bundle.putString("name", item.name);
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(item.name);
        }

        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The adapter also listens for page changes, so it can tell the newly selected fragment.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // ViewPager does not report the first page as selected when an adapter is set, so page 0
        // is notified by hand.
        pagerAdapter.onPageSelected(0);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Serves the prebuilt fragments and titles; as page listener, it forwards each selection to
     * the fragment at that index.
     */
    private class VideoPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragments;
        private List<String> titles;

        public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public void onPageSelected(int position) {
            // The cast holds because setupPages only adds VideoFeedFragment instances.
            VideoFeedFragment fragment = (VideoFeedFragment) fragments.get(position);
            fragment.onSelected();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Builds a ConfirmDialog with its own title and buttons hidden and a custom emoji layout
     * carrying the exit prompt; quit dismisses it and finishes the activity, while cancel or a
     * touch outside only closes it.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisible(false);
        dialog.setButtonsVisible(false);
        View view = LayoutInflater.from(this).inflate(R.layout.durec_emoji_dialog, null);
        ImageView emojiIcon = view.findViewById(R.id.emoji_icon);
        emojiIcon.setImageResource(R.drawable.durec_video_feed_exit_icon);
        View emojiTitle = view.findViewById(R.id.emoji_title);
        emojiTitle.setVisibility(View.GONE);
        TextView messageView = view.findViewById(R.id.emoji_message);
        messageView.setText(getString(R.string.durec_exit_featured_videos_prompt));
        dialog.setCustomView(view);
        dialog.setPositiveButton(R.string.durec_common_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(R.string.durec_common_cancel, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // While the hint preference is set, back clears it and shows the exit prompt instead of
        // closing; once cleared, back closes normally.
        if (PreferenceHelper.shouldShowFeedHint()) {
            PreferenceHelper.setFeedHint(false);
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter as page listener so the pager stops calling into it.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerAdapter);
        }

        //set duration of entire video feed activity
        if (startTime != 0) {
            // The duration is in milliseconds, from the difference of two System.currentTimeMillis
            // readings.
            reportUseDuration(System.currentTimeMillis() - startTime);
        }


        // Glide's in-memory cache is cleared only when the feed was opened from the home-screen
        // shortcut.
        if (TextUtils.equals(from, "shortcut")) {
            com.bumptech.glide.Glide.get(this).clearMemory();
        }
    }

    private void readFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The key is "form", matching start and createShortcut.
                from = bundle.getString("form");
            }
        }

        // Maps the origin to a report value: "homePage" becomes "homepage", "shortcut" stays, and
        // anything else reports null.
        String value = null;
        if (TextUtils.equals(from, "homePage")) {
            value = "homepage";
        } else if (TextUtils.equals(from, "shortcut")) {
            value = "shortcut";
        }
        ErrorReporter.report("feed_details", "feed_enter", value);

    }


    private void reportUseDuration(long duration) {
        ErrorReporter.report("feed_details", "feed_use_duration", null, duration);
    }


    private void reportRetry() {
        ErrorReporter.report("feed_details", "feed_load_retry", null);
    }


    @Override
    public String getPageName() {
        return "Featured Videos页";
    }

    /**
     * Passes the origin under "form", which readFrom reads.
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, VideoFeedActivity.class);
        intent.putExtra("form", from);
        context.startActivity(intent);
    }

    /**
     * The shortcut opens this activity with "form" set to "shortcut". ShortcutHelper runs on a
     * background thread. The title is resolved and the toast shown at once on the calling thread,
     * without waiting for the shortcut to be made.
     */
    public static void createShortcut(final Context context) {
        final String title = context.getResources().getString(R.string.durec_screen_vids);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("form", "shortcut");
                ShortcutHelper.create(context.getApplicationContext(), title,
                        R.drawable.durec_shortcut_featured_videos,
                        VideoFeedActivity.class.getName(),
                        ShortcutReceiver.class.getName(), bundle);
            }
        });
        ToastUtils.show(context.getResources().getString(R.string.durec_created_screen_videos_shortcut, title));
    }
}
