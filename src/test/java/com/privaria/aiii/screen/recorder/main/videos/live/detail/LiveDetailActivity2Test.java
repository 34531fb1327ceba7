/*
 * Tests LiveDetailActivity2 as a routing screen. Given a videoId extra, it loads video and channel
 * data from the LiveServer, starts LiveDetailActivity with a filled LiveVideoInfo and finishes
 * itself. The tests also check the retry view after a failed load, and that a missing videoId
 * makes the activity finish at once.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.detail;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.videos.live.LiveTestSupport;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivity2Test {
    private LiveServer server;

    @Before
    public void setUp() throws Exception {
        server = LiveTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Leaves out the videoId extra when given null, so the no-id case can be tested. setup() runs
     * the activity through its start-up lifecycle.
     */
    private static LiveDetailActivity2 open(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity2.class);
        if (videoId != null) {
            intent.putExtra("videoId", videoId);
        }
        return Robolectric.buildActivity(LiveDetailActivity2.class, intent).setup().get();
    }

    @Test
    public void routeFetchesVideoAndChannelThenOpensDetail() throws Exception {
        final LiveDetailActivity2 activity = open("v1");
        // Finishing marks the end of routing, so the next started activity is read only after that
        // point.
        assertTrue(idleUntil(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        LiveVideoInfo info = next.getParcelableExtra("liveInfo");
        assertEquals("v1", info.id);
        assertTrue(info.isLive);
        assertEquals("Alpha live #1", info.title);
        assertEquals("Alpha Plays", info.channel.channelName);
        // The channel values 340 and 200 and the donate URL come from the server data, so the
        // channel was loaded as well as the video.
        assertEquals(340, info.channel.subscriberCount);
        assertEquals(200, info.channel.userIdentity);
        assertEquals(server.url("/live/donate/UC_alpha.html"), info.channel.donateInfo.url);
    }

    @Test
    public void failureShowsRetryAndRetryLoadsAgain() throws Exception {
        // The id gone makes the load fail, so the retry layout shows and the loading view is
        // hidden.
        final LiveDetailActivity2 activity = open("gone");
        final View retry = activity.findViewById(R.id.live_retry_layout);
        assertTrue(idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.live_loading).getVisibility());
        // Clicking refresh shows the loading view immediately, before any idling. The retried load
        // fails again and the activity stays open.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_loading).getVisibility());
        assertTrue(idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void withoutVideoIdItFinishes() {
        // With no videoId the activity is already finishing right after setup, with no waiting.
        assertTrue(open(null).isFinishing());
    }
}
