/*
 * Exercises the donation leader board and donation settings screens under Robolectric against a
 * local server. The server's URL is written into the default preferences before each test, and the
 * server is stopped after it. Most tests bind an account through the service client first, then
 * open a screen by following the intent the previous screen started. They click its views and
 * check the visible text, the stored config and what the server received. Replies arrive
 * asynchronously, so waitFor polls a condition while draining the main looper rather than
 * asserting at once.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.server.DonationServer;
import com.privaria.aiii.screen.recorder.main.donation.ui.view.DonationRankView;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastSettingActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.reward.config.YoutubeRewardConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util.YoutubeLiveManager;
import com.privaria.aiii.screen.recorder.main.live.tools.DonationConfig;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;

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

import java.util.function.BooleanSupplier;

/** The donation leader board and settings screens, with the stand-in donation server. */
@RunWith(RobolectricTestRunner.class)
public class DonationScreensTest {
    private Application app;
    private DonationServer server;

    /**
     * Runs before each test and stores the server URL under the preference key the app reads,
     * since the reward URL checked later starts with it; commit writes synchronously, so the value
     * is in place before any activity is built.
     */
    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new DonationServer(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("donation_server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 seconds in all. Each round idles the main
     * looper so that work posted to the main thread, such as screen updates after a reply, gets
     * run. The final assertTrue makes a timeout fail the test instead of letting it pass silently.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Binds with a blocking call on the test thread and saves the returned bind data into
     * DonationConfig, so screens opened afterwards find a bound account.
     */
    private void bind(String account) throws Exception {
        DonationConfig.saveBindData(ServiceLocator.create(PaypalCheckService.class).bind(account).execute().body().data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent recorded for the activity, which also removes it from the
     * queue, and checks that it targets the expected class. It then builds and sets up that
     * activity from the same intent so its extras carry over.
     */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void leaderBoardPreviewAndSwitchesAreStored() throws Exception {
        bind("anna.smith@mail.com");
        MultiCastSettingActivity liveSettings = Robolectric.buildActivity(MultiCastSettingActivity.class).setup().get();
        liveSettings.findViewById(R.id.multicast_donation_list).performClick();
        DonationListActivity list = next(liveSettings, DonationListActivity.class).get();
        DonationRankView rank = list.findViewById(R.id.rank_view);
        // The rank view holds a headline at child 0 and ranked rows after it: child 2 is rank 1
        // and child 4 is rank 3, with amounts printed as dollar doubles.
        assertEquals("Top donation: Jordan Hale $3925.0", ((TextView) rank.getChildAt(0)).getText().toString());
        assertEquals("1  Jordan Hale  $3925.0", ((TextView) rank.getChildAt(2)).getText().toString());
        assertEquals("3  Sophia  $46.3", ((TextView) rank.getChildAt(4)).getText().toString());
        // While the list is off, the top-donation row is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.top_max_item).getVisibility());

        // With an account already bound, the click turns the list on directly rather than opening
        // the setup dialog seen in the test without an account.
        list.findViewById(R.id.donation_list_item).performClick();
        assertTrue(YoutubeRewardConfig.getInstance().isDonationListEnabled());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rank_by_item).getVisibility());
        // Turning the top-donation option off clears its stored flag and hides the headline, child
        // 0 of the rank view, in place.
        list.findViewById(R.id.top_max_item).performClick();
        assertFalse(DonationConfig.isTopDonationEnabled());
        assertEquals(View.GONE, rank.getChildAt(0).getVisibility());
        // Turning the list off again hides the top-donation row once more.
        list.findViewById(R.id.donation_list_item).performClick();
        assertFalse(YoutubeRewardConfig.getInstance().isDonationListEnabled());
        assertEquals(View.GONE, list.findViewById(R.id.top_max_item).getVisibility());
    }

    @Test
    public void withoutAccountTheGuideSetsUpPaypalAndTurnsTheListOn() throws Exception {
        DonationListActivity list = Robolectric.buildActivity(DonationListActivity.class).setup().get();
        // With no account bound, the switch stays off and a dialog opens instead; its positive
        // button leads into the guide and from there to the account editor.
        list.findViewById(R.id.donation_list_item).performClick();
        assertFalse(((DuSwitchButton) list.findViewById(R.id.donation_list_switch)).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();

        YoutubeLiveRewardGuideActivity guide = next(list, YoutubeLiveRewardGuideActivity.class).get();
        guide.findViewById(R.id.reward_guide_go).performClick();
        PaypalAccountEditActivity edit = next(guide, PaypalAccountEditActivity.class).get();
        ((EditText) edit.findViewById(R.id.paypal_account_input)).setText("anna.smith@mail.com");
        edit.findViewById(R.id.paypal_save).performClick();
        // Saving completes asynchronously, so the test waits for the list to be enabled; the
        // switch on the list screen built earlier is then checked as well.
        waitFor(() -> YoutubeRewardConfig.getInstance().isDonationListEnabled());
        assertTrue(((DuSwitchButton) list.findViewById(R.id.donation_list_switch)).isChecked());
        // The reward URL is the server URL plus "reward/" and the URL-encoded account, in which
        // '@' becomes %40.
        assertEquals(server.url() + "reward/anna.smith%40mail.com", DonationConfig.getRewardUrl());
    }

    @Test
    public void pickedRankRangeIsStored() {
        // The list is enabled first because the rank_by row is only visible while the list is on,
        // as the first test shows.
        YoutubeRewardConfig.getInstance().setDonationListEnabled(true);
        DonationListActivity list = Robolectric.buildActivity(DonationListActivity.class).setup().get();
        assertEquals("This live stream", text(list, R.id.rank_by_time));
        list.findViewById(R.id.rank_by_item).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.option_list_view);
        // performItemClick fires the list's item listener the way a tap would; index 3 maps to the
        // stored range 0 and the no-limit label.
        shadowOf(options).performItemClick(3);
        assertEquals(0, YoutubeLiveManager.getInstance().getRankRange());
        assertEquals("No time limit", text(list, R.id.rank_by_time));
    }

    @Test
    public void settingsLoadFromTheServerAndSendSwitchAndMinimumReward() throws Exception {
        bind("anna.smith@mail.com");
        // The server reports a range of 100 to 1000 in cents, so the maximum shows as $10.0.
        server.rangeMin = 100;
        server.rangeMax = 1000;
        MultiCastSettingActivity liveSettings = Robolectric.buildActivity(MultiCastSettingActivity.class).setup().get();
        liveSettings.findViewById(R.id.multicast_donation_setting).performClick();
        ActivityController<DonationSettingActivity> controller = next(liveSettings, DonationSettingActivity.class);
        DonationSettingActivity settings = controller.get();
        // The screen loads its settings over the network, and the test takes the loading view
        // going away as the reply having been applied.
        waitFor(() -> settings.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        // The bound account is shown masked, by the same rule maskEmail is tested for at the end.
        assertEquals("an****th@mail.com", text(settings, R.id.paypal_email));
        assertEquals("$10.0", text(settings, R.id.max_value));

        // Turning on attaching to the live description also switches donations on.
        settings.findViewById(R.id.attach_to_live_desc).performClick();
        assertTrue(((DuSwitchButton) settings.findViewById(R.id.enable_donation_switch)).isChecked());
        assertTrue(DonationConfig.isAttachToLiveDesc());
        // Pausing and stopping the screen is what sends the switch state, after which both the
        // server and the local config are enabled; the screen is then resumed for the next step.
        controller.pause().stop();
        waitFor(() -> server.isDonationEnabled() && DonationConfig.isDonationEnabled());
        controller.start().resume();
        ((SeekBar) settings.findViewById(R.id.seekbar)).setProgress(11);
        // Progress 11, set just above, reads $2.1. Leaving with back sends that minimum to the
        // server as 210 cents and finishes the screen.
        assertEquals("$2.1", text(settings, R.id.current_value));
        settings.onBackPressed();
        waitFor(() -> server.getMinRewardCents() == 210);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void limitedMarkCopyAndClearedAccount() throws Exception {
        bind("ab@mail.com");
        // With the account reported as unavailable, the limited mark appears once loading is done.
        server.paypalAvailable = false;
        DonationSettingActivity settings = Robolectric.buildActivity(DonationSettingActivity.class).setup().get();
        waitFor(() -> settings.findViewById(R.id.limited_icon).getVisibility() == View.VISIBLE);
        // A two-letter name keeps one letter at each end, so "ab" becomes "a****b".
        assertEquals("a****b@mail.com", text(settings, R.id.paypal_email));
        // Copy places the reward URL on the system clipboard.
        settings.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(DonationConfig.getRewardUrl(), clipboard.getText().toString());

        // Opening the account editor clears the limited mark on this screen, and the editor shows
        // its own limited tip.
        settings.findViewById(R.id.rl_paypal_account).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.limited_icon).getVisibility());
        PaypalAccountEditActivity edit = next(settings, PaypalAccountEditActivity.class).get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.paypal_limited_tip).getVisibility());
        ((EditText) edit.findViewById(R.id.paypal_account_input)).setText("");
        // Saving an empty account ends with the settings screen finishing; this happens
        // asynchronously, so the test waits for it.
        edit.findViewById(R.id.paypal_save).performClick();
        waitFor(settings::isFinishing);
    }

    @Test
    public void offlineShowsTheNetworkToastAndSendsNothing() {
        // Clearing the active network makes the device count as offline, so the screen reports the
        // error during setup and leaves the loading view hidden; no waiting is needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DonationSettingActivity settings = Robolectric.buildActivity(DonationSettingActivity.class).setup().get();
        assertEquals(app.getString(R.string.durec_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.loading_view).getVisibility());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void serverErrorKeepsTheClientRange() throws Exception {
        // Stopping the server before the screen opens makes its settings request fail. The screen
        // then shows the connection toast and keeps its own $1.0 to $50.0 range instead of one
        // from the server.
        server.stop();
        DonationSettingActivity settings = Robolectric.buildActivity(DonationSettingActivity.class).setup().get();
        waitFor(() -> settings.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.durec_fail_to_connect_service, app.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());
        assertEquals("$1.0", text(settings, R.id.min_value));
        assertEquals("$50.0", text(settings, R.id.max_value));
    }

    @Test
    public void maskEmailKeepsTheEndsOfTheName() {
        // Worked examples: "abcde" keeps two letters on each side, while "abc" and "ab" keep one
        // each, with four stars between. "a" and a string with no '@' come back as they are.
        assertEquals("ab****de@x", DonationSettingActivity.maskEmail("abcde@x"));
        assertEquals("a****c@x", DonationSettingActivity.maskEmail("abc@x"));
        assertEquals("a@x", DonationSettingActivity.maskEmail("a@x"));
        assertEquals("nomail", DonationSettingActivity.maskEmail("nomail"));
    }
}
