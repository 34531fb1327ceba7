/*
 * Drives ChannelVideosActivity under Robolectric against a LiveServer that is started before each
 * test and stopped after it. Each test opens the activity for a channel id through open(), waits
 * with idleUntil for the asynchronous loads, and then asserts on views, started intents and
 * toasts. The cases cover paging of past lives and the donate link, empty and failed loads,
 * subscribe and unsubscribe with local broadcasts, the user's own channel, and a subscribe attempt
 * with no network.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.videos.live.LiveTestSupport;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.donate.DonateWebActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.SubscribeManager;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelVideosActivityTest {
    /**
     * Started in setUp and stopped in tearDown. The failure test also stops it mid-test, so stop
     * is called twice in that test.
     */
    private LiveServer server;
    private ChannelVideosActivity activity;

    @Before
    public void setUp() throws Exception {
        server = LiveTestSupport.startServer();
        SubscribeManager.cancel();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity for a channel with the fixed name Alpha Plays and video id v1, passing
     * the channel as the channel_info extra. setup() runs the activity through create, start and
     * resume, and each call replaces the activity field.
     */
    private void open(String channelId) {
        LiveChannelInfo channel = new LiveChannelInfo();
        channel.channelId = channelId;
        channel.channelName = "Alpha Plays";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelVideosActivity.class)
                .putExtra("channel_info", channel).putExtra("video_id", "v1");
        activity = Robolectric.buildActivity(ChannelVideosActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.channel_feed_recycle_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesPastLivesAndOpensDonatePage() throws Exception {
        open("UC_alpha");
        assertEquals("Alpha Plays", text(R.id.durec_title));
        // The first page holds 10 items. Scrolling far down loads the next page, which brings the
        // total to 12.
        assertTrue(idleUntil(() -> list().getAdapter().getItemCount() == 10));
        assertEquals(View.GONE, activity.findViewById(R.id.channel_feed_empty_view).getVisibility());
        list().scrollBy(0, 10000);
        assertTrue(idleUntil(() -> list().getAdapter().getItemCount() == 12));
        View donate = activity.findViewById(R.id.channel_info_donate);
        // The donate view becomes visible asynchronously, so the test waits for it before
        // clicking.
        assertTrue(idleUntil(() -> donate.getVisibility() == View.VISIBLE));
        donate.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonateWebActivity.class.getName(), page.getComponent().getClassName());
        // The donate URL is built on the server's base address, so it is compared with server.url
        // rather than with a fixed string.
        assertEquals(server.url("/live/donate/UC_alpha.html"), page.getStringExtra("url"));
    }

    @Test
    public void emptyChannelAndServerFailureStates() throws Exception {
        // UC_none has no past lives, so the empty tip shows the no-live string.
        open("UC_none");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.feed_empty_tip).getVisibility() == View.VISIBLE));
        assertEquals(activity.getString(R.string.durec_no_live), text(R.id.feed_empty_tip));
        // With the server stopped, loading UC_alpha fails. The retry view then shows and the
        // channel info block stays hidden.
        server.stop();
        open("UC_alpha");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.feed_empty_retry).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.channel_info).getVisibility());
    }

    @Test
    public void subscribeSignsInThenUnsubscribeAndBroadcastsUpdateTheCount() throws Exception {
        open("UC_alpha");
        // The count starts at 340. Subscribing raises it to 341 and shows the success toast.
        assertTrue(idleUntil(() -> text(R.id.channel_info_subscribers).startsWith("340 ")));
        activity.findViewById(R.id.durec_subscribe_btn).performClick();
        assertTrue(idleUntil(() -> text(R.id.durec_subscribe_btn).equals("Subscribed")));
        assertEquals("341 subscribers", text(R.id.channel_info_subscribers));
        assertEquals(activity.getString(R.string.durec_success_to_subscribed_youtuber), ShadowToast.getTextOfLatestToast());

        YoutubeAccountManager.getInstance(activity).logout();
        assertTrue(idleUntil(() -> text(R.id.durec_subscribe_btn).equals("Subscribe")));
        // The same state-change broadcast is sent twice. The expected 342 is only one above the
        // 341 seen after subscribing, so the second identical broadcast adds nothing.
        Intent change = new Intent("action_subscribe_state_change")
                .putExtra("extra_subscribe_state", true).putExtra("extra_channel_id", "UC_alpha");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(change);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(change);
        assertTrue(idleUntil(() -> text(R.id.durec_subscribe_btn).equals("Subscribed")));
        assertEquals("342 subscribers", text(R.id.channel_info_subscribers));

        // While subscribed, a click on channel_info_subscribe unsubscribes. This drops the count
        // back to 341 and shows the cancel toast.
        activity.findViewById(R.id.channel_info_subscribe).performClick();
        assertTrue(idleUntil(() -> text(R.id.durec_subscribe_btn).equals("Subscribe")));
        assertEquals("341 subscribers", text(R.id.channel_info_subscribers));
        assertEquals(activity.getString(R.string.durec_cancel_to_subscription_youtuber), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownChannelHidesSubscribeUntilLogout() throws Exception {
        // After signIn(null), opening UC_me hides the subscribe layout as INVISIBLE, which keeps
        // its space. It becomes VISIBLE again on logout.
        YoutubeAccountManager.getInstance(RuntimeEnvironment.getApplication()).signIn(null);
        open("UC_me");
        View layout = activity.findViewById(R.id.durec_subscribe_btn_layout);
        assertTrue(idleUntil(() -> layout.getVisibility() == View.INVISIBLE));
        YoutubeAccountManager.getInstance(activity).logout();
        assertTrue(idleUntil(() -> layout.getVisibility() == View.VISIBLE));
    }

    @Test
    public void offlineSubscribeShowsFailure() {
        open("UC_alpha");
        // With no active network the click fails at once, so the failure toast is checked without
        // idling.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.durec_subscribe_btn).performClick();
        assertEquals(activity.getString(R.string.durec_fail_to_subscribe), ShadowToast.getTextOfLatestToast());
    }
}
