/*
 * Tests the featured-video feed, a publisher's video page and the in-app player against a local
 * HTTP server. The server answers each request path from the `answers` map. Before each test the
 * server starts on a free port and the feed base URL preference is pointed at it. Tests fill
 * `answers` before or during a run, then open screens through HomeActivity and wait on the main
 * looper until loading settles. They check tabs, retry and empty states, the one-time exit prompt,
 * the settings shortcut, user pages, YouTube handling for label sources 0 and 1, and the events
 * sent to the stats client and the SDK.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.videos.youtube.player.YouTubePlayerActivity;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.drateria.diii.notify.server.NotifyServer;
import com.privaria.aiii.screen.recorder.SdkTestHelper;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.stats.sdk.core.StatsClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The featured videos and a user's videos, fed by a content server started here on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    /**
     * Labels are listed out of seq order, with Guides (seq 2) before Top (seq 1). Source 0 here;
     * tests swap in source 1 by text replacement.
     */
    private static final String LABELS = "{\"source\":0,\"labels\":[{\"id\":2,\"seq\":2,\"name\":\"Guides\"},"
            + "{\"id\":1,\"seq\":1,\"name\":\"Top\"}]}";
    /**
     * One video, id 5, in label 1 (Top). Its publisher is user 7, "Ann", with videoCount 2, which
     * the user page shows as its total.
     */
    private static final String LABEL_VIDEOS = "{\"total\":1,\"videos\":[{\"id\":5,\"title\":\"Boss run\","
            + "\"url\":\"https://www.youtube.com/watch?v=abc\",\"description\":\"d\","
            + "\"user\":{\"id\":7,\"name\":\"Ann\",\"videoCount\":2}}]}";
    /**
     * Two videos for user 7. The second has no description and no user object.
     */
    private static final String USER_VIDEOS = "{\"total\":2,\"videos\":[{\"id\":5,\"title\":\"Boss run\","
            + "\"url\":\"https://www.youtube.com/watch?v=abc\",\"description\":\"d\"},{\"id\":6,\"title\":\"Speed\","
            + "\"url\":\"https://www.youtube.com/watch?v=def\"}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Path (without the leading "/") to answer; a missing path answers 500. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A request for "/feed/labels.json" looks up "feed/labels.json".
            String body = answers.get(exchange.getRequestURI().getPath().substring(1));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Length -1 tells HttpExchange there is no body. An unknown path therefore gets 500
            // with nothing after the headers.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Builds the base URL from the port actually bound, with a trailing slash.
        PreferenceHelper.setFeedServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Zero delay: the server closes at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Each round advances the main looper's clock by 20 ms and sleeps 20 ms of real time, so loads
     * on the server thread and worker threads can progress. After 250 rounds (about 5 s) the final
     * assert fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int rows(View root, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        // -1 separates a list that has no adapter yet from an empty one.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static void layOut(RecyclerView list) {
        // measure(0, 0) passes unspecified specs; the fixed 1080x1920 layout makes the list create
        // child views so getChildAt returns rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    private String lastEvent() {
        List<String> events = StatsClient.getInstance(app).getEvents();
        // Throws if no event has been recorded yet.
        return events.get(events.size() - 1);
    }

    /**
     * Starts the feed as HomeActivity would, so the intent carries `from`. It then waits until
     * loading has settled: the empty view is hidden, or the retry button or the empty tip shows.
     */
    private VideoFeedActivity openFeed(String from) throws InterruptedException {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        VideoFeedActivity.start(home, from);
        Intent intent = shadowOf(home).getNextStartedActivity();
        VideoFeedActivity activity = Robolectric.buildActivity(VideoFeedActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.feed_empty_view).getVisibility() != View.VISIBLE
                || activity.findViewById(R.id.feed_empty_retry).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.feed_empty_tip).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void featuredVideosShowOneTabPerLabelInSeqOrder() throws Exception {
        // The content server's stand-in, serving the project's feed data.
        NotifyServer content = new NotifyServer(new File("stubs/feed-data"), 0);
        PreferenceHelper.setFeedServer(content.url(""));
        VideoFeedActivity activity = openFeed("homePage");
        // The "homePage" source is reported lowercased as the label "homepage".
        assertEquals("feed_details {\"action\":\"feed_enter\",\"label\":\"homepage\"}",
                lastEvent());
        assertEquals(app.getString(R.string.durec_screen_vids),
                ((TextView) activity.findViewById(R.id.durec_title)).getText().toString());
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.feed_tab_layout)).getChildAt(0);
        // The TabLayout's first child holds the tab views. Top comes first because of its seq, and
        // it starts selected.
        assertEquals(2, strip.getChildCount());
        assertEquals("Top", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Guides", ((TextView) strip.getChildAt(1)).getText().toString());
        assertTrue(strip.getChildAt(0).isSelected());
        // The first page lists its label's videos.
        await(() -> rows(activity.findViewById(R.id.feed_view_pager), R.id.video_feed_list) == 2);
        content.stop();
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsTabs() throws Exception {
        // Nothing is answered yet, so the labels request gets 500 and the screen offers a retry.
        VideoFeedActivity activity = openFeed(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feed_empty_retry).getVisibility());

        answers.put("feed/labels.json", LABELS);
        activity.findViewById(R.id.feed_empty_retry).performClick();
        // The retry click is reported at once, before the new load completes.
        assertEquals("feed_details {\"action\":\"feed_load_retry\"}", lastEvent());
        await(() -> activity.findViewById(R.id.feed_empty_view).getVisibility() == View.GONE);
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.feed_tab_layout)).getChildAt(0);
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void noLabelsShowsTheEmptyTip() throws Exception {
        // An empty labels array loads without error but shows the no-videos tip.
        answers.put("feed/labels.json", "{\"source\":0,\"labels\":[]}");
        VideoFeedActivity activity = openFeed(null);
        TextView tip = activity.findViewById(R.id.feed_empty_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(app.getString(R.string.durec_no_available_video), tip.getText().toString());
    }

    @Test
    public void exitPromptShowsOnlyOnce() throws Exception {
        // The first back press shows a titleless prompt instead of leaving. Its positive button
        // dismisses it and finishes the activity.
        VideoFeedActivity first = openFeed(null);
        first.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.durec_exit_featured_videos_prompt),
                ((TextView) dialog.findViewById(R.id.emoji_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.emoji_title).getVisibility());
        assertFalse(first.isFinishing());
        dialog.findViewById(R.id.durec_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.isFinishing());

        // This is a new activity, yet back finishes it at once and getLatestDialog is still the
        // first dialog. The already-shown state therefore lives outside the activity instance.
        VideoFeedActivity second = openFeed(null);
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsRowPinsTheShortcutThatOpensTheFeed() throws Exception {
        // The KEY_TAB extra opens the home screen on its settings tab.
        Intent settingsTab = new Intent(app, HomeActivity.class).putExtra(HomeActivity.KEY_TAB, "settings");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, settingsTab).setup().get();
        RecyclerView settings = home.findViewById(R.id.recycleview);
        RecyclerView.Adapter adapter = settings.getAdapter();
        // Rows are created and bound by hand because the list has not been laid out. Only the row
        // titled with the feed-shortcut string is clicked; if none matches, the toast check below
        // fails.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(settings, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView title = row.itemView.findViewById(R.id.setting_title);
            if (title.getText().toString().equals(app.getString(R.string.durec_setting_feedshortcut))) {
                row.itemView.performClick();
            }
        }
        String title = app.getString(R.string.durec_screen_vids);
        assertEquals(app.getString(R.string.durec_created_screen_videos_shortcut, title), ShadowToast.getTextOfLatestToast());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning can finish asynchronously, so this waits for exactly one pinned shortcut.
        await(() -> shortcuts.getPinnedShortcuts().size() == 1);
        ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(title, shortcut.getShortLabel().toString());
        Intent launch = shortcut.getIntent();
        assertEquals(VideoFeedActivity.class.getName(), launch.getComponent().getClassName());

        answers.put("feed/labels.json", LABELS);
        // Opening through the shortcut's intent is reported with the label "shortcut".
        ActivityController<VideoFeedActivity> controller = Robolectric.buildActivity(VideoFeedActivity.class, launch).setup();
        assertEquals("feed_details {\"action\":\"feed_enter\",\"label\":\"shortcut\"}", lastEvent());
        // Leaving the screen reports how long it was used. Only the prefix is checked because the
        // value depends on elapsed time.
        controller.pause().stop().destroy();
        assertTrue(lastEvent().startsWith("feed_details {\"action\":\"feed_use_duration\",\"value\":"));
    }

    /** Opens the feed and returns its first row, laid out. */
    private View firstFeedRow() throws Exception {
        // putIfAbsent keeps a labels answer a test set earlier, such as the source 1 variant.
        answers.putIfAbsent("feed/labels.json", LABELS);
        // Videos for label id 1, the Top tab shown first.
        answers.put("feed/labels/1/videos.json", LABEL_VIDEOS);
        View pager = openFeed(null).findViewById(R.id.feed_view_pager);
        await(() -> rows(pager, R.id.video_feed_list) == 1);
        RecyclerView list = pager.findViewById(R.id.video_feed_list);
        layOut(list);
        return list.getChildAt(0);
    }

    /** The feed's events that reached the SDK: "mod event_action action videoId [duration]". */
    private static List<String> feedEvents() throws Exception {
        List<String> sent = new ArrayList<>();
        // Each entry sent under "ipl_string" is a JSON object. It is flattened to text such as
        // "videofeed show videoShow 5", with the duration appended only when data has one.
        for (Object value : SdkTestHelper.sent("ipl_string")) {
            JSONObject event = (JSONObject) value;
            JSONObject data = event.getJSONObject("data");
            sent.add(event.getString("mod") + " " + event.getString("event_action") + " " + data.getString("action")
                    + " " + data.getInt("videoId") + (data.has("duration") ? " " + data.getLong("duration") : ""));
        }
        return sent;
    }

    @Test
    public void feedRowReportsShowShareAndClickToTheSdk() throws Exception {
        SdkTestHelper.restartApp();
        View row = firstFeedRow();
        row.findViewById(R.id.video_feed_share).performClick();
        row.performClick();
        // With source 0 the row click opens the video's URL directly.
        assertEquals("https://www.youtube.com/watch?v=abc", shadowOf(app).getNextStartedActivity().getDataString());
        // Waits for exactly three events, then checks their order: show on display, then share,
        // then click.
        assertTrue(SdkTestHelper.idleUntil(() -> feedEvents().size() == 3));
        assertEquals(Arrays.asList("videofeed show videoShow 5", "videofeed click shareClick 5",
                "videofeed click videoClick 5"), feedEvents());
    }

    /** Opens the feed, then the publisher of its first video. */
    private UserVideoActivity openUser() throws Exception {
        // User 7 is the publisher named in LABEL_VIDEOS.
        answers.put("feed/users/7/videos.json", USER_VIDEOS);
        firstFeedRow().findViewById(R.id.video_feed_user).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UserVideoActivity.class.getName(), intent.getComponent().getClassName());
        UserVideoActivity activity = Robolectric.buildActivity(UserVideoActivity.class, intent).setup().get();
        // rows() needs a root view, so the activity's decor view is passed.
        await(() -> rows(activity.getWindow().getDecorView(), R.id.user_video_recycle_view) == 2);
        return activity;
    }

    @Test
    public void usersPageShowsHeaderAndTheirVideos() throws Exception {
        UserVideoActivity activity = openUser();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        // videoCount 2 is formatted into the count string as the text "2".
        assertEquals(app.getString(R.string.durec_user_publish_total_video, "2"),
                ((TextView) activity.findViewById(R.id.user_video_count)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.user_video_empty_view).getVisibility());
    }

    @Test
    public void userVideoOpensInYoutubeAndShares() throws Exception {
        UserVideoActivity activity = openUser();
        RecyclerView list = activity.findViewById(R.id.user_video_recycle_view);
        layOut(list);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // With source 0 a user video opens in the YouTube app's package, passing its title.
        assertEquals("com.google.android.youtube", open.getPackage());
        assertEquals("https://www.youtube.com/watch?v=abc", open.getDataString());
        assertEquals("Boss run", open.getStringExtra("title"));
        // The label joins the video title, its tab name and "user" with underscores.
        assertEquals("feed_details {\"action\":\"feed_video_click\",\"label\":\"Boss run_Top_user\"}", lastEvent());

        list.getChildAt(1).findViewById(R.id.video_feed_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share text is the title, a space, then the URL.
        assertEquals("Speed https://www.youtube.com/watch?v=def", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sourceOnePlaysUserVideosInTheAppWithTheUser() throws Exception {
        // Source 1 switches video opening to the app's own action, with no package set.
        answers.put("feed/labels.json", LABELS.replace("\"source\":0", "\"source\":1"));
        UserVideoActivity activity = openUser();
        RecyclerView list = activity.findViewById(R.id.user_video_recycle_view);
        layOut(list);
        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dravelor.fort.nite.videogame.videorecorder.VIEW_YOUTUBE_VIDEO", open.getAction());
        assertEquals(null, open.getPackage());
        assertEquals("userVideo", open.getStringExtra("from"));
        // The player's user row opens the user's page again.
        Activity player = Robolectric.buildActivity(YouTubePlayerActivity.class, open).setup().get();
        player.findViewById(R.id.youtube_player_user).performClick();
        Intent user = shadowOf(player).getNextStartedActivity();
        assertEquals(UserVideoActivity.class.getName(), user.getComponent().getClassName());
        // The player carries the publisher's id and name, so its user row can reopen the page.
        assertEquals(7, user.getIntExtra("userId", 0));
        assertEquals("Ann", user.getStringExtra("userName"));
    }

    @Test
    public void sourceOneFeedVideoPlaysInTheAppsPlayerAndReportsTheTimePlayed() throws Exception {
        SdkTestHelper.restartApp();
        answers.put("feed/labels.json", LABELS.replace("\"source\":0", "\"source\":1"));
        firstFeedRow().performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The app's custom view action resolves to its own player activity.
        assertEquals(YouTubePlayerActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        ActivityController<YouTubePlayerActivity> controller = Robolectric.buildActivity(YouTubePlayerActivity.class, open).setup();
        Activity player = controller.get();
        assertEquals("Boss run", ((TextView) player.findViewById(R.id.youtube_player_title)).getText().toString());
        assertEquals("d", ((TextView) player.findViewById(R.id.youtube_player_description)).getText().toString());
        // The selected play control shows playback started on creation.
        assertTrue(player.findViewById(R.id.durec_controller_play).isSelected());
        View playerView = ((ViewGroup) player.findViewById(R.id.youtube_player_container)).getChildAt(0);
        // The player view keeps the screen on while playing and clears it once the activity is
        // destroyed.
        assertTrue(playerView.getKeepScreenOn());
        // Advances the main looper clock by 5 s of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().stop().destroy();
        assertFalse(playerView.getKeepScreenOn());
        // About the 5 s played (the player's start takes some ms of the clock).
        assertTrue(SdkTestHelper.idleUntil(() -> feedEvents().stream()
                .anyMatch(e -> e.matches("videofeed other playTime 5 50\\d\\d"))));
    }
}
