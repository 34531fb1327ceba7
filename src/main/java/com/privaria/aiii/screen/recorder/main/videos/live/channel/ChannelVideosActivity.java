/*
 * Shows one channel's past videos in a paged list under a collapsing header that carries the
 * channel's details, a subscribe button and a donate entry. onCreate reads the channel from the
 * launching intent and finishes if it is absent, then binds views, starts the first page load and
 * registers a local broadcast receiver. Scrolling near the end of the list loads further pages,
 * with pageIndex and loadingFeed shared between the loader and the scroll listener. Subscribe
 * state lives in the shared channelInfo object, which status checks, stats fetches, subscribe
 * callbacks and broadcasts all change before calling refreshViews to redraw. onDestroy cancels
 * pending feed and resolver work and unregisters the receiver.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.config.DebugConfig;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.decoration.ChannelFeedDecoration;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.YoutubeVideoApi;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util.YoutubeLiveManager;
import com.privaria.aiii.screen.recorder.main.report.RecordEventTracker;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.main.videos.live.analytics.LiveEventReporter;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.donate.DonateWebActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.SubscribeManager;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.cache.LocalSubscriptionCache;
import com.privaria.aiii.screen.recorder.main.videos.live.feed.FeedViewHolder;
import com.privaria.aiii.screen.recorder.main.videos.live.model.DonateInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.stats.LiveStats;
import com.privaria.aiii.screen.recorder.ui.DuReTryView;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.NetworkUtils;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back arrow and the collapsed-header subscribe button itself; the info
 * view's own buttons are routed to the same handlers through a separate listener.
 */
public class ChannelVideosActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "chvia";

    private AppBarLayout appBarLayout;
    /**
     * Wraps the collapsed-header subscribe button; its alpha follows the app bar collapse, and its
     * visibility is how the subscribe control is hidden.
     */
    private FrameLayout subscribeLayout;
    private RecyclerView feedRecyclerView;
    private FeedEmptyView emptyView;
    private View loadingMoreView;
    private TextView titleView;
    private TextView subscribeButton;
    /**
     * Spinner shown in place of the header button while a subscribe or unsubscribe request is
     * running.
     */
    private ProgressBar subscribeLoading;

    /**
     * Expanded header view that shows the channel's data, its subscribe state and the donate
     * entry; it is redrawn from channelInfo on every refreshViews.
     */
    private ChannelInfoView channelInfoView;

    /**
     * Single mutable model for the screen; it is never null once readIntent has passed, so later
     * methods use it without checks.
     */
    private LiveChannelInfo channelInfo;
    /**
     * May be null; it is only forwarded to event tracking.
     */
    private String videoId;
    /**
     * Backing list for the adapter, merged into page by page; it is final so the adapter always
     * reads the same instance.
     */
    private final List<LiveVideoInfo> videos = new ArrayList<>();
    private ChannelVideosAdapter adapter;
    /**
     * True from the moment a page request starts until its result arrives; it stops the scroll
     * listener from issuing a second load for the same page.
     */
    private boolean loadingFeed;
    /**
     * 1-based number of the next page to request; it advances only on success, so a failed page is
     * requested again with the same number.
     */
    private int pageIndex = 1;

    /**
     * Fades the title and subscribe button in as the bar collapses. Example: total range 300 and
     * offset -150 give ratio 0.5; fully expanded (offset 0) gives alpha 0, fully collapsed (offset
     * -300) gives 1.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            int scrollRange = appBarLayout.getTotalScrollRange();
            float ratio = Math.abs(offset) / (float)scrollRange;
            titleView.setAlpha(ratio);
            subscribeLayout.setAlpha(ratio);
        }
    };

    /**
     * Reacts to two local broadcasts: a login change reloads or resets the subscribe state, and a
     * subscribe change for this channel updates the count and button.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_youtube_login".equals(action)) {
                // While a request from doSubscribe is running, its own callback will settle the
                // state, so a login broadcast is ignored until refreshViews clears the flag.
                if (subscribing) {
                    return;
                }
                boolean isLogin = intent.getBooleanExtra("extra_youtube_login",
                        false);
                if (isLogin) {
                    loadSubscribedStatus();
                    loadChannelStats();
                } else {
                    channelInfo.hideSubscribe = false;
                    channelInfo.subscribed = false;
                    updateSubscribeButton();
                    channelInfoView.updateChannelInfo(channelInfo);
                }
            } else if (TextUtils.equals(action, "action_subscribe_state_change")) {
                // The count moves only when the local state differs, so a broadcast that echoes a
                // change this screen already counted does not count it twice. Example:
                // unsubscribed with 10 subscribers, a subscribed broadcast gives 11; a second
                // identical one leaves 11.
                boolean subscribed = intent.getBooleanExtra("extra_subscribe_state",
                        false);
                String channelId = intent.getStringExtra("extra_channel_id");
                // Broadcasts about other channels are ignored.
                if (!TextUtils.equals(channelId, channelInfo.channelId)) {
                    return;
                }
                if (subscribed) {
                    if (!channelInfo.subscribed) {
                        channelInfo.subscriberCount += 1;
                    }
                    updateSubscribeState(true, false);
                } else {
                    if (channelInfo.subscribed) {
                        channelInfo.subscriberCount -= 1;
                    }
                    setUnsubscribed(true);
                }
            }
        }
    };

    /**
     * Set by doSubscribe and cleared by every refreshViews, including redraws from the status
     * check or the stats fetch, not only the subscribe callback.
     */
    private boolean subscribing = false;

    /**
     * The channel is optional here, but without it the launched activity finishes at once in
     * readIntent.
     */
    public static void start(Context context, LiveChannelInfo channelInfo, String videoId) {
        Intent intent = new Intent(context, ChannelVideosActivity.class);
        if (channelInfo != null) {
            intent.putExtra("channel_info", channelInfo);
        }
        intent.putExtra("video_id", videoId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status flag is added before super.onCreate and before any content view
        // is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        // Leaving before any view is inflated lets every later method assume a non-null
        // channelInfo.
        if (!readIntent()) {
            finish();
            return;
        }
        setContentView(com.dravelor.fort.nite.videogame.videorecorder.R.layout.durec_channel_videos_activity);
        // Header views must be bound first: initFeedViews ends with refreshChannelState, whose
        // unavailable path redraws the subscribe button synchronously.
        bindHeaderViews();
        initFeedViews();
        // Runs after initFeedViews because it uses the empty view and the adapter the list needs
        // for the first result.
        showInitialLoading();
        registerLoginReceiver();
    }

    /**
     * Returns false when there is no intent or no parcelable channel; a missing video id is
     * allowed.
     */
    private boolean readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        channelInfo = intent.getParcelableExtra(
                "channel_info");
        if (channelInfo == null) {
            return false;
        }
        videoId = intent.getStringExtra("video_id");
        if (DebugConfig.enabled) {
            Logger.log(TAG, "mChannelInfo:" + channelInfo);
        }
        return true;
    }

    private void bindHeaderViews() {
        titleView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_title);
        titleView.setText(channelInfo.channelName);
        findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_back).setOnClickListener(this);
        subscribeButton = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_subscribe_btn);
        subscribeButton.setOnClickListener(this);
        subscribeLayout = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_subscribe_btn_layout);
        subscribeLoading = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_subscribe_loading);
    }

    private void initFeedViews() {
        loadingMoreView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.channel_feed_loading_more_view);
        loadingMoreView.setVisibility(View.GONE);
        emptyView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.channel_feed_empty_view);
        emptyView.setEmptyTip(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_no_live);
        emptyView.setRetryMsg(getString(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_fail_to_load));
        // Retry also refreshes the channel state, then resets paging to the first page and empties
        // the list so the reload starts from scratch.
        emptyView.setOnRetryClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshChannelState();
                emptyView.showLoading();
                pageIndex = 1;
                videos.clear();
                loadNextPage();
            }
        });
        feedRecyclerView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.channel_feed_recycle_view);
        feedRecyclerView.addItemDecoration(new ChannelFeedDecoration(this));
        feedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        feedRecyclerView.getItemAnimator().setChangeDuration(0L);
        // Each scroll event decides three things: whether to prefetch, whether to show the loading
        // footer, and whether the list drives the app bar.
        feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int lastVisibleItem = layoutManager.
                        findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                int lastCompletelyVisibleItemPosition = layoutManager.
                        findLastCompletelyVisibleItemPosition();
                boolean isConnected = NetworkUtils.isNetworkAvailable(ChannelVideosActivity.this);
                // Prefetches once the last visible item is within four of the end while scrolling
                // down. Example: with 20 items, last visible index 16 triggers a load (16 >= 16),
                // index 15 does not.
                if (lastVisibleItem >= totalItemCount - 4 && dy > 0 && !loadingFeed && isConnected) {
                    loadNextPage();
                }
                // The footer is considered only when the last item is fully visible; the > 0 test
                // excludes the case of no fully visible item (-1) and a list whose only visible
                // item is the first.
                if (lastCompletelyVisibleItemPosition > 0
                        && lastCompletelyVisibleItemPosition >= totalItemCount - 1) {
                    if (loadingFeed && isConnected) {
                        setLoadingMoreVisibility(View.VISIBLE);
                    } else {
                        setLoadingMoreVisibility(View.GONE);
                        // Offline, the toast is shown on every scroll event that reaches the end
                        // of the list.
                        if (!isConnected) {
                            ToastUtils.showToast(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_network_error);
                        }
                    }
                } else {
                    setLoadingMoreVisibility(View.GONE);
                }
                // Nested scrolling is on only while item 0 is visible, so the list expands or
                // collapses the app bar only near the top of the list.
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    if (!feedRecyclerView.isNestedScrollingEnabled()) {
                        feedRecyclerView.setNestedScrollingEnabled(true);
                    }
                } else {
                    if (feedRecyclerView.isNestedScrollingEnabled()) {
                        feedRecyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        });
        // The adapter reads the shared videos list directly, so the list must be filled before
        // notifyDataSetChanged is called.
        adapter = new ChannelVideosAdapter();
        feedRecyclerView.setAdapter(adapter);
        channelInfoView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.channel_info);
        channelInfoView.setChannelInfo(channelInfo);
        channelInfoView.setOnButtonClickListener(new ChannelInfoView.ButtonClickListener() {
            @Override
            public void onSubscribeClick() {
                onSubscribeClicked();
            }

            @Override
            public void onDonateClick() {
                openDonateActivity();
            }
        });

        appBarLayout = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.channel_video_appbarLayout);
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // Called after channelInfoView is assigned, because the unavailable path of
        // loadChannelStats calls refreshViews synchronously and redraws that view.
        refreshChannelState();
    }

    /**
     * Changes the footer only when its visibility actually differs, which avoids redundant calls
     * on every scroll event; it also tolerates being called before the view is bound.
     */
    private void setLoadingMoreVisibility(int visibility) {
        if (loadingMoreView != null && loadingMoreView.getVisibility() != visibility) {
            loadingMoreView.setVisibility(visibility);
        }
    }

    /**
     * The first load shows the full-screen loading state instead of the footer.
     */
    private void showInitialLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        loadNextPage();
    }

    /**
     * Requests pages of 10 for the current pageIndex. Inside onPage the parameter videos shadows
     * the field and holds only the new page.
     */
    private void loadNextPage() {
        loadingFeed = true;
        LiveChannelFeed.loadPage(pageIndex, 10, channelInfo.channelId,
                new LiveChannelFeed.PageCallback() {
                    @Override
                    public void onPage(List<LiveVideoInfo> videos) {
                        pageIndex++;
                        onPageResult(false, videos);
                    }

                    @Override
                    public void onError(VolleyError e) {
                        onPageResult(true, null);
                    }
                });
    }

    /**
     * Items already present, by LiveVideoInfo.equals, are removed and added again at the end, so a
     * page never creates duplicates. Example: [A,B,C] with page [C,D] becomes [A,B,C,D].
     */
    private void onPageResult(boolean error, List<LiveVideoInfo> videos) {
        loadingFeed = false;
        if (videos != null && !videos.isEmpty()) {
            this.videos.removeAll(videos);
            this.videos.addAll(videos);
            adapter.notifyDataSetChanged();
        }
        // With nothing to show, an error offers retry and success shows the empty tip; with items
        // present, an error only shows a toast and the list stays.
        if (this.videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            if (error) {
                emptyView.showRetry();
            } else {
                emptyView.showEmpty();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (error) {
                ToastUtils.showToast(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_network_error);
            }
        }
        // The info view is hidden after any failed page, even when earlier pages are still listed.
        channelInfoView.setVisibility(error ? View.GONE : View.VISIBLE);
        setLoadingMoreVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_back) {
            onBackPressed();
        } else if (id == com.dravelor.fort.nite.videogame.videorecorder.R.id.durec_subscribe_btn) {
            onSubscribeClicked();
        }
    }

    /**
     * The static cancel calls stop pending feed and resolver requests so their callbacks do not
     * reach views of the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        LiveChannelFeed.cancelLoading();
        LiveChannelResolver.cancelAll();
        unregisterLoginReceiver();
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts from inside this app's process
     * are received.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter("action_youtube_login");
        filter.addAction("action_subscribe_state_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    /**
     * The two loads run independently and may finish in any order; each one redraws through
     * refreshViews when it completes.
     */
    private void refreshChannelState() {
        loadSubscribedStatus();
        loadChannelStats();
    }

    /**
     * Queried fresh on each call, so a login or logout that happened while a request was running
     * is taken into account.
     */
    private boolean isLoggedIn() {
        return YoutubeAccountManager.getInstance(this).isLoggedIn();
    }

    /**
     * Offline, only a toast matching the intended action is shown and nothing is sent. Otherwise a
     * login is started first if needed, and doSubscribe runs only after it succeeds.
     */
    private void onSubscribeClicked() {
        if (!NetworkUtils.isNetworkAvailable(ScreenRecorderApplication.getAppContext())) {
            if (channelInfo.subscribed) {
                ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_fail_to_cancel_subscribe);
            } else {
                ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_fail_to_subscribe);
            }
            return;
        }
        YoutubeAccountManager am = YoutubeAccountManager.getInstance(getApplicationContext());
        if (!am.isLoggedIn()) {
            am.login(new LoginCallback() {
                @Override
                public void onSuccess() {
                    doSubscribe();
                }

                @Override
                public void onFailure(int code) {
                    Logger.log(TAG, "添加删除订阅失败，登录失败");
                    // Only these two failure codes show the login-required message; every login
                    // failure is reported as a failed subscribe or unsubscribe, chosen by the
                    // current state.
                    if (code == 1001
                            || code == 1005) {
                        ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_need_log_in_to_subscribe);
                    }

                    if (channelInfo.subscribed) {
                        LiveStats.reportUnsubscribeFail();
                    } else {
                        LiveStats.reportSubscribeFail();
                    }
                }
            });
        } else {
            doSubscribe();
        }
    }

    /**
     * The button becomes INVISIBLE rather than GONE, so it keeps its space and the layout does not
     * shrink around the spinner.
     */
    private void setSubscribeLoading(boolean loading) {
        subscribeLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        subscribeButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Toggles the current state. The button stays disabled and subscribing stays true until a
     * callback or another redraw calls refreshViews.
     */
    private void doSubscribe() {
        subscribing = true;
        subscribeButton.setEnabled(false);
        setSubscribeLoading(true);
        // Unsubscribe success lowers the count and redraws as unsubscribed; failure calls
        // setUnsubscribed(false), which leaves the channel subscribed and restores the button.
        if (channelInfo.subscribed) {
            SubscribeManager.unsubscribe(channelInfo.channelId,
                    new SubscribeManager.SubscribeCallback() {
                        @Override
                        public void onSuccess(String channelId) {
                            channelInfo.subscriberCount -= 1;
                            setUnsubscribed(true);
                            ToastUtils.showMessage(
                                    com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_cancel_to_subscription_youtuber);
                            LiveStats.reportUnsubscribeSuccess();
                            RecordEventTracker.trackSubscribeResult(videoId,
                                    channelInfo.channelId, channelInfo.getSourceTag(), false);
                        }

                        @Override
                        public void onFailure(boolean isOwnChannel) {
                            setUnsubscribed(false);
                            ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_fail_to_cancel_subscribe);
                            LiveStats.reportUnsubscribeFail();
                        }
                    });
            // Click events are reported as soon as the request is issued, whatever its outcome.
            LiveStats.reportUnsubscribeClick("streamer");
            RecordEventTracker.trackSubscribeClick(false);
        } else {
            // With a local record for this channel, no network request is made. The state is set
            // to unsubscribed with the current hide flag, which also clears the subscribing flag
            // and re-enables the button.
            if (LocalSubscriptionCache.isSubscribed(this, channelInfo.channelId)) {
                updateSubscribeState(false, channelInfo.hideSubscribe);
                return;
            }

            // Subscribe success raises the count and clears the hide flag; failure passes
            // isOwnChannel as the hide flag, so a failure on the user's own channel hides the
            // button.
            SubscribeManager.subscribe(channelInfo.channelId,
                    new SubscribeManager.SubscribeCallback() {
                        @Override
                        public void onSuccess(String channelId) {
                            channelInfo.subscriberCount += 1;
                            updateSubscribeState(true, false);
                            ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_success_to_subscribed_youtuber);
                            LiveStats.reportSubscribeSuccess();
                            LiveStats.reportSubscribeInfo(null, channelInfo.channelId,
                                    "streamer",
                                    channelInfo.getSourceTag());
                            LiveEventReporter.reportClickDetail("0",
                                    channelInfo.channelId);
                            RecordEventTracker.trackSubscribeResult(videoId,
                                    channelInfo.channelId, channelInfo.getSourceTag(), true);
                        }

                        @Override
                        public void onFailure(boolean isOwnChannel) {
                            updateSubscribeState(false, isOwnChannel);
                            ToastUtils.showMessage(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_fail_to_subscribe);
                            LiveStats.reportSubscribeFail();
                        }
                    });
            LiveStats.reportSubscribeClick("streamer");
            RecordEventTracker.trackSubscribeClick(true);
        }
    }

    /**
     * Sets both flags, unlike setUnsubscribed, which leaves the hide flag untouched.
     */
    private void updateSubscribeState(boolean subscribed, boolean hideSubscribe) {
        channelInfo.subscribed = subscribed;
        channelInfo.hideSubscribe = hideSubscribe;
        refreshViews();
    }

    /**
     * The argument is inverted: true stores subscribed = false, and false stores subscribed =
     * true.
     */
    private void setUnsubscribed(boolean unsubscribed) {
        channelInfo.subscribed = !unsubscribed;
        refreshViews();
    }

    /**
     * Clearing subscribing here means any redraw ends the in-progress guard used by the login
     * receiver.
     */
    private void refreshViews() {
        subscribing = false;
        updateSubscribeButton();
        channelInfoView.updateChannelInfo(channelInfo);
    }

    /**
     * A channel counts as subscribed only when the user is logged in and the check agrees. Donate
     * info is fetched only after such a result; for the user's own channel the button is hidden
     * and no donate info is loaded.
     */
    private void loadSubscribedStatus() {
        SubscribeManager.checkSubscribed(channelInfo.channelId,
                new SubscribeManager.CheckCallback() {
                    @Override
                    public void onResult(boolean subscribed) {
                        channelInfo.subscribed = isLoggedIn() && subscribed;

                        refreshViews();
                        loadDonateInfo();
                    }

                    @Override
                    public void onOwnChannel() {
                        channelInfo.subscribed = false;
                        channelInfo.hideSubscribe = true;
                        refreshViews();
                    }
                });
    }

    /**
     * If the live manager is not available, the channel is marked unavailable and redrawn at once.
     * Otherwise the channel is fetched on a new thread and the result is applied on the main
     * thread; a null result changes nothing.
     */
    private void loadChannelStats() {
        if (!YoutubeLiveManager.getInstance().isAvailable()) {
            channelInfo.unavailable = true;
            refreshViews();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final YoutubeVideoApi.YoutubeChannelInfo channelInfoResult
                            = YoutubeVideoApi.fetchChannelInfo(channelInfo.channelId);
                    if (channelInfoResult != null) {
                        BackgroundExecutor.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Being logged out overrides any subscribed state that an earlier
                                // check may have set.
                                if (!isLoggedIn()) {
                                    channelInfo.subscribed = false;
                                }
                                channelInfo.unavailable = channelInfoResult.unavailable;
                                channelInfo.subscriberCount = channelInfoResult.subscriberCount;
                                refreshViews();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Every path re-enables the button. With the hide flag set only the layout is made invisible;
     * the spinner and button inside it are not drawn either, since they are its children.
     */
    private void updateSubscribeButton() {
        if (channelInfo == null) {
            return;
        }
        subscribeButton.setEnabled(true);
        if (channelInfo.hideSubscribe) {
            subscribeLayout.setVisibility(View.INVISIBLE);
        } else {
            // Clears the loading spinner left from doSubscribe and shows the button again, and its
            // layout, which an earlier hide may have left invisible.
            subscribeLayout.setVisibility(View.VISIBLE);
            setSubscribeLoading(false);
            subscribeButton.setVisibility(View.VISIBLE);
            subscribeButton.setEnabled(true);
            // The background, icon, text and text color follow the subscribed state, and the
            // spinner tint is switched along with them so the next loading spinner matches the
            // background drawn for that state.
            if (channelInfo.subscribed) {
                subscribeButton.setCompoundDrawablesWithIntrinsicBounds
                        (com.dravelor.fort.nite.videogame.videorecorder.R.drawable.durec_subscribed_icon, 0, 0, 0);
                subscribeLayout.setBackgroundResource(com.dravelor.fort.nite.videogame.videorecorder.R.drawable.durec_subscribed_btn_bg);
                subscribeButton.setText(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_common_subscribed);
                subscribeButton.setTextColor(Color.WHITE);
                subscribeLoading.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(com.dravelor.fort.nite.videogame.videorecorder.R.color.text_light_gray),
                        PorterDuff.Mode.SRC_IN);
            } else {
                subscribeButton.setCompoundDrawablesWithIntrinsicBounds(
                        com.dravelor.fort.nite.videogame.videorecorder.R.drawable.durec_subscribe_icon, 0, 0, 0);
                subscribeLayout.setBackgroundResource(com.dravelor.fort.nite.videogame.videorecorder.R.drawable.durec_subscribe_btn_bg);
                subscribeButton.setText(com.dravelor.fort.nite.videogame.videorecorder.R.string.durec_common_subscribe);
                subscribeButton.setTextColor(0xffff7e14);
                subscribeLoading.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(com.dravelor.fort.nite.videogame.videorecorder.R.color.durec_white),
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Opens the donate page from the url in donateInfo, which donateCallback stores, passing the
     * channel name and a fixed page label.
     */
    private void openDonateActivity() {
        DonateWebActivity.start(this, channelInfo.donateInfo.url,
                channelInfo.channelName, "打赏主播页");
        LiveStats.reportDonateClick("streamer");
    }

    /**
     * Kept in a field so every fetch reuses one instance. Errors are only logged, leaving the
     * donate area as it was.
     */
    private LiveChannelResolver.ResolveCallback donateCallback = new LiveChannelResolver.ResolveCallback() {
        @Override
        public void onDonateInfo(DonateInfo donateInfo) {
            channelInfo.donateInfo = donateInfo;
            channelInfoView.updateDonateInfo(donateInfo);
        }

        @Override
        public void onError(VolleyError e) {
            Logger.log(TAG, "get donate info error " + e);
        }
    };

    /**
     * Called only from the non-own-channel result of loadSubscribedStatus.
     */
    private void loadDonateInfo() {
        LiveChannelResolver.fetchDonateInfo(channelInfo.channelId, donateCallback);
    }

    /**
     * Overrides the BaseActivity hook with a fixed page name string.
     */
    @Override
    public String getPageName() {
        return "主播历史直播页";
    }

    /**
     * Inner, non-static adapter that reads the activity's videos list, so it can only be used
     * while the activity exists.
     */
    class ChannelVideosAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder is created with its avatar disabled and source 0, since all items in
            // this list belong to the same channel.
            return FeedViewHolder.create(parent).setAvatarEnabled(false).setSource(0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FeedViewHolder)holder).bind(videos.get(position), position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}
