/*
 * Exercises the screen that sets up a live on several platforms at once. Each platform has a row
 * with a link button, a checkbox, a title and a start state, and one start button serves them all.
 * Tests link channels through the row buttons, tick or untick them, and set the active network on
 * the shadow ConnectivityManager. They then read the row texts, the multicast config and
 * LiveManager's state after idling the main looper. Titles are edited by running the editor
 * activity the screen started and handing its result back. tearDown releases the session and
 * clears LocalBroadcastManager's singleton.
 */
package com.privaria.aiii.screen.recorder.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastSettingActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastTwitchEditorActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastYoutubeEditorActivity;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.DonationListActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.DonationSettingActivity;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.MultiCastSettings;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity.MultiCastCreateLiveActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MultiCastCreateLiveTest {

    private MultiCastCreateLiveActivity activity;

    @After
    public void tearDown() throws Exception {
        // Ends any session a test left so the next test starts with no current controller.
        LiveManager.release(null);
        // LocalBroadcastManager keeps its first app's main-thread handler; each test gets a new one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Clearing the static field makes the next getInstance build a manager for the current
        // test's application.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        // setup runs create, start and resume; the idle then runs anything the screen posted
        // during start-up.
        activity = Robolectric.buildActivity(MultiCastCreateLiveActivity.class).setup().get();
        idle();
    }

    /**
     * Every row helper looks up ids under the current activity, so open() must run first.
     */
    private View row(int id) {
        return activity.findViewById(id);
    }

    private TextView text(int rowId, int viewId) {
        return row(rowId).findViewById(viewId);
    }

    private CheckBox box(int rowId) {
        return row(rowId).findViewById(R.id.platform_live_check_box);
    }

    private void linkChannel(int rowId) {
        // The link button signs in the row's platform, after which its checkbox is enabled and
        // ticked.
        text(rowId, R.id.platform_add_channel_btn).performClick();
        idle();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; any other value gives a connected network of
        // that ConnectivityManager type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private MultiCastConfig config() {
        // The multicast config from LiveManager, whose selections and liveInfo the tests inspect.
        return (MultiCastConfig) LiveManager.getLive(LiveManager.LiveType.MULTICAST);
    }

    private String stateText(int rowId) {
        return text(rowId, R.id.platform_start_live_state_tv).getText().toString();
    }

    @Test
    public void linkingAChannelSignsInTicksItAndTheTickIsStored() {
        open();
        CheckBox youtube = box(R.id.platform_youtube);
        // Before linking, the checkbox is disabled, the button offers a link and the second row
        // shows the default title.
        assertFalse(youtube.isEnabled());
        assertEquals("+  Link a channel", text(R.id.platform_youtube, R.id.platform_add_channel_btn).getText().toString());
        assertEquals("Live with Screen Recorder", text(R.id.platform_twitch, R.id.platform_live_title_tv).getText().toString());

        linkChannel(R.id.platform_youtube);

        assertTrue(youtube.isEnabled());
        assertTrue(youtube.isChecked());
        assertEquals("YouTube account", text(R.id.platform_youtube, R.id.platform_nick_name).getText().toString());
        assertEquals(View.GONE, text(R.id.platform_youtube, R.id.platform_add_channel_btn).getVisibility());
        // Linking also selects platform 1 in the config and enables start.
        assertTrue(config().isSelected(1));
        assertTrue(row(R.id.live_start_button).isEnabled());

        // Unticking is stored in MultiCastSettings, deselects platform 1 and disables start, since
        // no platform is ticked now.
        youtube.performClick();
        idle();
        assertFalse(MultiCastSettings.getInstance().isYoutubeChecked());
        assertFalse(config().isSelected(1));
        assertFalse(row(R.id.live_start_button).isEnabled());
    }

    @Test
    public void startGoesLiveOnEachTickedPlatformAndClosesTheScreen() {
        // On Wi-Fi, start goes ahead with no confirmation dialog.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open();
        linkChannel(R.id.platform_youtube);
        linkChannel(R.id.platform_twitch);

        row(R.id.live_start_button).performClick();
        idle();

        // Each ticked platform reaches Ready, the live runs as MULTICAST and the screen finishes.
        assertEquals("Ready", stateText(R.id.platform_youtube));
        assertEquals("Ready", stateText(R.id.platform_twitch));
        assertTrue(LiveManager.isLiveRunning());
        assertTrue(activity.isFinishing());
        assertTrue(LiveManager.isLiveType(LiveManager.LiveType.MULTICAST));
    }

    @Test
    public void startNeedsANetworkAndAsksFirstOnMobileData() {
        // With no active network, start only shows a toast.
        setNetwork(-1);
        open();
        linkChannel(R.id.platform_youtube);
        row(R.id.live_start_button).performClick();
        idle();
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(LiveManager.isLiveRunning());

        // Mobile data asks first, and the live starts only after the positive button.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        row(R.id.live_start_button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(LiveManager.isLiveRunning());
        dialog.findViewById(R.id.durec_dialog_positive).performClick();
        idle();
        assertTrue(LiveManager.isLiveRunning());
    }

    @Test
    public void aRefusedPlatformFailsTheStartAndCancelsTheOthers() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open();
        linkChannel(R.id.platform_youtube);
        linkChannel(R.id.platform_twitch);
        // new char[101] holds 101 '\0' characters, each replaced by 'a', giving a title one over
        // the 100 limit, so platform 1 refuses.
        config().liveInfo.setYoutubeTitle(new String(new char[101]).replace('\0', 'a'));

        row(R.id.live_start_button).performClick();
        idle();

        // The refused row shows the reason, the other ticked row is cancelled, the status reads
        // failed, and the controller goes back to idle with start enabled again.
        assertEquals("The title is longer than 100 characters", stateText(R.id.platform_youtube));
        assertEquals("Cancelled", stateText(R.id.platform_twitch));
        assertEquals("Failed to connect", ((TextView) row(R.id.live_stream_status)).getText().toString());
        assertTrue(((MultiCastLiveController) LiveManager.getCurrent()).isIdle());
        assertTrue(row(R.id.live_start_button).isEnabled());
        assertEquals("Start", ((TextView) row(R.id.live_start_button)).getText().toString());
    }

    @Test
    public void closingBeforeTheStartReleasesTheSession() {
        open();
        // Closing before start finishes the screen and releases the session, leaving no current
        // controller and no MULTICAST type.
        row(R.id.live_close).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(LiveManager.isLiveType(LiveManager.LiveType.MULTICAST));
        assertNull(LiveManager.getCurrent());
    }

    private String title(int rowId) {
        return text(rowId, R.id.platform_live_title_tv).getText().toString();
    }

    /** Runs the editor the screen started, saves the title in it and hands its result back. */
    private void edit(Class<? extends Activity> editor, String newTitle) {
        // Takes the result-expected intent the screen started, which must target the given editor.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(editor, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.multicast_title_edit)).setText(newTitle);
        screen.findViewById(R.id.multicast_title_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The editor's OK is handed to the screen through receiveResult with the same intent and
        // no data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void editedTitlesShowAndAnEmptyOneFallsBackToTheDefault() {
        open();
        linkChannel(R.id.platform_youtube);
        linkChannel(R.id.platform_twitch);

        // Tapping a row's title opens that platform's editor.
        text(R.id.platform_youtube, R.id.platform_live_title_tv).performClick();
        edit(MultiCastYoutubeEditorActivity.class, "Speed run");
        assertEquals("Speed run", title(R.id.platform_youtube));

        text(R.id.platform_twitch, R.id.platform_live_title_tv).performClick();
        // A blank title falls back to the default, and editing one row leaves the other row's
        // title alone.
        edit(MultiCastTwitchEditorActivity.class, "  ");
        assertEquals("Live with Screen Recorder", title(R.id.platform_twitch));
        assertEquals("Speed run", title(R.id.platform_youtube));
        // The broadcast gets the title that its row shows.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // No idle follows the click, so liveInfo gets the title as soon as start is pressed.
        row(R.id.live_start_button).performClick();
        assertEquals("Live with Screen Recorder", config().liveInfo.getTwitchTitle());
    }

    /** The home's floating window has a live button: it opens this screen, whose settings lead to the donation pages. */
    @Test
    public void floatingLiveButtonOpensItSettingsLeadToDonationsAndTheSyncTipOffersTheApp() throws Exception {
        // The static instance is cleared so the home builds a new floating window in this test's
        // application.
        Field floating = FloatWindowHelper.class.getDeclaredField("instance");
        floating.setAccessible(true);
        floating.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        // Setting up the home adds its floating windows to the window manager.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Clicks the live button in whichever floating window holds it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.durec_float_live) != null) {
                view.findViewById(R.id.durec_float_live).performClick();
            }
        }
        // The click comes from a floating window, and the start is recorded on the application's
        // shadow.
        Intent create = shadowOf(app).getNextStartedActivity();
        assertEquals(MultiCastCreateLiveActivity.class.getName(), create.getComponent().getClassName());
        activity = Robolectric.buildActivity(MultiCastCreateLiveActivity.class, create).setup().get();
        idle();
        activity.findViewById(R.id.live_settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        Activity settingsScreen = Robolectric.buildActivity(MultiCastSettingActivity.class, settings).setup().get();
        settingsScreen.findViewById(R.id.multicast_donation_list).performClick();
        assertEquals(DonationListActivity.class.getName(), shadowOf(settingsScreen).getNextStartedActivity().getComponent().getClassName());
        settingsScreen.findViewById(R.id.multicast_donation_setting).performClick();
        assertEquals(DonationSettingActivity.class.getName(), shadowOf(settingsScreen).getNextStartedActivity().getComponent().getClassName());

        // Linking a channel makes the sync tip visible.
        linkChannel(R.id.platform_youtube);
        TextView tip = activity.findViewById(R.id.live_stream_sync_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The first clickable span in the tip must cover exactly the app name, and clicking it
        // shows a dialog.
        ClickableSpan link = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0];
        assertEquals("Rush Gaming", tip.getText().subSequence(((Spanned) tip.getText()).getSpanStart(link),
                ((Spanned) tip.getText()).getSpanEnd(link)).toString());
        link.onClick(tip);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closingDuringTheStartCancelsItAndReleasesTheSession() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        open();
        linkChannel(R.id.platform_youtube);
        activity.findViewById(R.id.live_start_button).performClick();
        // Straight after the click, with no idle, the button already reads Connecting…, so the
        // start is under way.
        assertEquals("Connecting…", ((TextView) activity.findViewById(R.id.live_start_button)).getText().toString());

        // Closing mid-start cancels platform 1's start, finishes the screen and releases the
        // session.
        activity.findViewById(R.id.live_close).performClick();
        assertEquals("Cancelled", stateText(R.id.platform_youtube));
        assertTrue(activity.isFinishing());
        assertNull(LiveManager.getCurrent());
    }

    @Test
    public void theMultiPlatformNoteShowsOnce() {
        open();
        // The note popup shows on open, and afterwards the settings say not to show it again.
        PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(note.isShowing());
        assertEquals("Tick several platforms to go live on all of them at once",
                ((TextView) note.getContentView()).getText().toString());
        assertFalse(MultiCastSettings.getInstance().shouldShowNote());
    }
}
