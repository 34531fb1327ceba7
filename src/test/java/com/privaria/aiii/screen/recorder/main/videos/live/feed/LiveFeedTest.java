/*
 * End-to-end tests of the home screen's live tab against a local LiveServer, which LiveTestSupport
 * starts before each test and tearDown stops after it. Each test builds HomeActivity and then
 * calls list(), which waits until a RecyclerView's adapter holds an expected number of rows and
 * lays the list out so that rows exist as children to read and click. The first test checks the
 * feed, filtering by a category chip, and where each kind of row leads. The second starts with the
 * server down and checks that the retry button reloads the feed once a server is up again.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.LiveTestSupport;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.ChannelVideosActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.LiveDetailActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.LiveDetailActivity2;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home's first tab, the live feed, from the channel server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {
    /**
     * The second test replaces this with a fresh server, so tearDown stops whichever instance is
     * current.
     */
    private LiveServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = LiveTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fails the test if idleUntil never sees exactly count rows. It then lays the list out in a
     * 1000x3000 box so those rows are attached as children.
     */
    private RecyclerView list(int id, int count) throws Exception {
        RecyclerView list = home.findViewById(id);
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == count));
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void liveTabShowsCategoriesBannersAndCards() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Wi-Fi is set so the thumbnail click below opens the detail screen directly, without the
        // mobile-data prompt.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        RecyclerView feed = list(R.id.live_feed_list, 3);
        assertEquals(View.GONE, home.findViewById(R.id.live_feed_empty_view).getVisibility());
        RecyclerView chips = list(R.id.live_feed_categories, 3);
        // The second chip carries a category name the server sent; clicking it is meant to filter
        // the feed.
        assertEquals("Fortnite", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        // After filtering, the feed holds two rows. Row 1 is a video card, while tapping row 0
        // itself leads to LiveDetailActivity2 with only the video id as a string extra.
        feed = list(R.id.live_feed_list, 2);
        assertEquals("Alpha live #1", ((TextView) feed.getChildAt(1).findViewById(R.id.live_video_feed_title)).getText().toString());

        feed.getChildAt(1).findViewById(R.id.live_video_feed_thumbnail).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("v1", ((LiveVideoInfo) detail.getParcelableExtra("liveInfo")).id);
        feed.getChildAt(1).findViewById(R.id.live_video_feed_avatar).performClick();
        assertEquals(ChannelVideosActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        feed.getChildAt(0).performClick();
        Intent route = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveDetailActivity2.class.getName(), route.getComponent().getClassName());
        assertEquals("v1", route.getStringExtra("videoId"));
    }

    @Test
    public void serverDownShowsRetryThatLoadsAgain() throws Exception {
        // Stopping the server before the activity is built makes the first load fail, which is
        // what brings up the retry view.
        server.stop();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View retry = home.findViewById(R.id.feed_empty_retry);
        assertTrue(idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        // With a new server running, retry must load again; list() then asserts that all three
        // rows arrive.
        server = LiveTestSupport.startServer();
        retry.performClick();
        list(R.id.live_feed_list, 3);
    }
}
