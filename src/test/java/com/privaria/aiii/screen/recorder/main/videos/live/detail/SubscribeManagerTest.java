/*
 * Exercises SubscribeManager's check, subscribe and unsubscribe calls against a LiveServer. Every
 * callback and every subscribe-state broadcast is appended to one results list. await waits until
 * that list reaches a given size, so each test compares the full ordered log with one expected
 * string. Sign-in goes through YoutubeAccountManager.login with empty callbacks.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.detail;

import static com.privaria.aiii.screen.recorder.SdkTestHelper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.live.common.login.callback.LoginCallback;
import com.privaria.aiii.screen.recorder.main.videos.live.LiveTestSupport;
import com.privaria.aiii.screen.recorder.main.videos.live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscribeManagerTest {
    private LiveServer server;
    /**
     * Shared log for callbacks and broadcasts. JUnit builds a new test object for each method, so
     * each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LiveTestSupport.startServer();
        SubscribeManager.cancel();
        // Records each action_subscribe_state_change broadcast as its channel id and new state.
        // The state defaults to false when the extra is missing.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add("broadcast " + intent.getStringExtra("extra_channel_id") + " "
                        + intent.getBooleanExtra("extra_subscribe_state", false));
            }
        }, new IntentFilter("action_subscribe_state_change"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() {
        YoutubeAccountManager.getInstance(RuntimeEnvironment.getApplication()).login(new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    private SubscribeManager.SubscribeCallback subscribeCallback() {
        return new SubscribeManager.SubscribeCallback() {
            @Override
            public void onFailure(boolean isOwnChannel) {
                results.add("failure own=" + isOwnChannel);
            }

            @Override
            public void onSuccess(String channelId) {
                results.add("success " + channelId);
            }
        };
    }

    private void check(String channelId) {
        SubscribeManager.checkSubscribed(channelId, new SubscribeManager.CheckCallback() {
            @Override
            public void onResult(boolean isSubscribed) {
                results.add("subscribed=" + isSubscribed);
            }

            @Override
            public void onOwnChannel() {
                results.add("own channel");
            }
        });
    }

    /**
     * On timeout it fails with the current log as the message. Because the check uses >=, extra
     * entries pass here and are caught by the final assertEquals instead.
     */
    private void await(int count) throws Exception {
        assertTrue(results.toString(), idleUntil(() -> results.size() >= count));
    }

    @Test
    public void subscribeCheckUnsubscribeWithBroadcasts() throws Exception {
        signIn();
        check("UC_alpha");
        await(1);
        SubscribeManager.subscribe("UC_alpha", subscribeCallback());
        // Subscribe adds two entries, the success callback and a broadcast with state true, so the
        // test waits for 3.
        await(3);
        SubscribeManager.cancel();
        check("UC_alpha");
        await(4);
        SubscribeManager.unsubscribe("UC_alpha", subscribeCallback());
        // Unsubscribe likewise adds a success entry and a false broadcast, bringing the total to
        // 6.
        await(6);
        check("UC_alpha");
        await(7);
        assertEquals("[subscribed=false, success UC_alpha, broadcast UC_alpha true, subscribed=true,"
                + " success UC_alpha, broadcast UC_alpha false, subscribed=false]", results.toString());
    }

    @Test
    public void ownChannelIsNeitherSubscribedNorSubscribable() throws Exception {
        signIn();
        // For UC_me the check reports own channel instead of a subscribed state. Subscribe then
        // fails with isOwnChannel true, and no broadcast appears in the log.
        check("UC_me");
        await(1);
        SubscribeManager.subscribe("UC_me", subscribeCallback());
        await(2);
        assertEquals("[own channel, failure own=true]", results.toString());
    }

    @Test
    public void notSignedInOrOfflineChecksAnswerNotSubscribed() throws Exception {
        // Before sign-in the check answers subscribed=false. After sign-in with the server stopped
        // it also answers false, and subscribe fails with own=false.
        check("UC_alpha");
        await(1);
        signIn();
        server.stop();
        check("UC_alpha");
        await(2);
        SubscribeManager.subscribe("UC_alpha", subscribeCallback());
        await(3);
        assertEquals("[subscribed=false, subscribed=false, failure own=false]", results.toString());
    }
}
