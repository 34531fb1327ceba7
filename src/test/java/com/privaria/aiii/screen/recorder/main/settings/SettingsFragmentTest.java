/*
 * Drives the home's settings tab as a user would, one row at a time. Before each test, free
 * storage is faked and a local broadcast receiver is registered to collect three actions. openHome
 * then opens the home on the settings tab. row binds the list item whose title matches, pick taps
 * an option in the open picker dialog, and the tests assert on the stored preference, the
 * refreshed row text, started activities, toasts, dialogs or overlay windows. Some tests grant
 * permissions or fake system pages first, then reopen the home so it reads the new state.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import com.privaria.aiii.screen.recorder.NotificationListenerService;
import org.robolectric.shadows.ShadowAppOpsManager;
import java.time.Duration;
import android.Manifest;
import android.content.pm.ShortcutManager;
import android.provider.Settings;
import com.drateria.diii.notify.server.NotifyServer;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.brush.BrushManager;
import com.privaria.aiii.screen.recorder.main.gif.GifRecordingState;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live.FloatingLiveWindow;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot.ScreenshotWindow;
import com.privaria.aiii.screen.recorder.main.recorder.permission.RequestDrawOverlayPermissionActivity;
import com.privaria.aiii.screen.recorder.main.scene.share.SceneShareActivity;
import com.privaria.aiii.screen.recorder.main.settings.debug.DebugActivity;
import com.telnemex.gdpr.ui.UserPlanActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import java.io.File;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view.WatermarkTextView;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.andpermission.PermissionConstants;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.LanguageHelper;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionRequester;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionPicker;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.WatermarkSettingActivity;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.WatermarkSettings;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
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
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The settings tab of the home, driven through its rows as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Locale locale = Locale.getDefault();
    /**
     * Actions of the local broadcasts seen since setup, in order of arrival, which tests check for
     * the change broadcasts they expect.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private Application app;
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void openSettingsTab() {
        // At Robolectric's 4096-byte block size, 483750 free blocks are 1981440000 bytes, and
        // divided by 516000 bytes a second that gives 3840 s, the 01:04:00 the rows show.
        app = RuntimeEnvironment.getApplication();
        // 3840 s of free space at 4 Mbps video plus 128 kbps audio (516000 bytes a second).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 500000, 483750, 483750);
        // Registered before the home opens, so broadcasts sent while it starts are recorded too.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these three actions are recorded: save location changes, language changes and the
        // live logout.
        IntentFilter filter = new IntentFilter("com.privaria.aiii.screen.recorder.action.SAVE_LOCATION_CHANGED");
        filter.addAction("com.privaria.aiii.screen.recorder.LANGUAGE_CHANGED");
        filter.addAction("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        openHome();
    }

    private void openHome() {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("key_tab", "settings");
        // setup runs the activity through create, start and resume, so the fragment for the
        // "settings" tab is built before the list is read.
        homeScreen = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = homeScreen.get();
        idle();
        // What the home starts at launch (the overlay permission screen) is not the settings' doing.
        shadowOf(home).clearNextStartedActivities();
        // The list may be null if the settings tab did not open; settingsTabShowsTheRows reports
        // that case.
        list = (RecyclerView) home.findViewById(R.id.recycleview);
    }

    @After
    public void restoreLocale() {
        // The language test changes the JVM default locale, which would otherwise leak into later
        // tests.
        Locale.setDefault(locale);
    }

    @Test
    public void settingsTabShowsTheRows() {
        assertNotNull("the settings tab is open", list);
        // Collects each distinct view type over all positions; the list mixes four kinds of rows.
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        assertEquals(4, types.size());
        assertEquals("720P", text(row(R.string.durec_setting_resolution), R.id.setting_subtitle));
        assertEquals("30 FPS", text(row(R.string.durec_setting_framerate), R.id.setting_subtitle));
        assertEquals("Off", text(row(R.string.durec_setting_countdown), R.id.setting_subtitle));
        View location = row(R.string.durec_setting_videolocation);
        assertEquals(StorageInfo.Config.getSavePath(), text(location, R.id.setting_hint));
        // The subtitle pairs the storage name with the 3840 s from the faked free space.
        assertEquals("Internal storage, 01:04:00 left to record", text(location, R.id.setting_subtitle));
        assertTrue(((DuSwitchButton) row(R.string.durec_setting_audioon).findViewById(R.id.setting_switch)).isChecked());
    }

    @Test
    public void pickersStoreThePickAndShowIt() {
        // Each picker is opened by tapping its row, and the picked value is read back both from
        // MediaConfig and from the rebound row.
        row(R.string.durec_setting_resolution).performClick();
        pick("1080P");
        assertEquals(1080, MediaConfig.getResolution());
        assertEquals("1080P", text(row(R.string.durec_setting_resolution), R.id.setting_subtitle));

        row(R.string.durec_setting_bitrate).performClick();
        pick("8 Mbps");
        // 8000000 plus 128000 audio bits is 1016000 bytes a second; 1981440000 bytes divided by
        // that is about 1950 s, shown as 00:32:30.
        assertEquals(8000000, MediaConfig.getBitrate());
        // More bitrate, less recordable time: 8128000 bits a second.
        assertEquals("Internal storage, 00:32:30 left to record",
                text(row(R.string.durec_setting_videolocation), R.id.setting_subtitle));

        row(R.string.durec_setting_countdown).performClick();
        // The countdown is stored as its display text, so the helper returns "5 s".
        pick("5 s");
        assertEquals("5 s", text(row(R.string.durec_setting_countdown), R.id.setting_subtitle));
        assertEquals("5 s", SettingsHelper.getCountdown(app));
    }

    @Test
    public void recordModeAndOrientationMapToTheirStoredValues() {
        row(R.string.durec_setting_record_mode).performClick();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list_view);
        // Position 1 of the mode list carries the basic mode's description.
        assertEquals(home.getString(R.string.durec_setting_record_mode_basic_subtitle),
                text(modes.getAdapter().getView(1, null, modes), R.id.option_desc));
        pick("Basic");
        // The picked labels map to stored numbers: Basic to 2 and Standard to 0 for the mode,
        // Portrait to 103 and Auto to 100 for orientation.
        assertEquals(2, MediaConfig.getRecordMode());
        assertEquals("Basic", text(row(R.string.durec_setting_record_mode), R.id.setting_subtitle));
        row(R.string.durec_setting_record_mode).performClick();
        pick("Standard");
        assertEquals(0, MediaConfig.getRecordMode());

        row(R.string.durec_video_orientation).performClick();
        pick("Portrait");
        assertEquals(103, MediaConfig.getOrientation());
        assertEquals("Portrait", text(row(R.string.durec_video_orientation), R.id.setting_subtitle));
        row(R.string.durec_video_orientation).performClick();
        pick("Auto");
        assertEquals(100, MediaConfig.getOrientation());
    }

    @Test
    public void saveLocationAsksForStorageFirst() {
        row(R.string.durec_setting_videolocation).performClick();
        // Without storage permission the row starts the permission request screen first, and no
        // picker dialog is shown yet.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionRequester.RequestActivity.class.getName(), request.getComponent().getClassName());
        assertFalse("no picker before the grant", ShadowDialog.getLatestDialog() instanceof OptionPicker);

        shadowOf(app).grantPermissions(PermissionConstants.Group.STORAGE);
        PermissionRequester.RequestActivity prompt = Robolectric.buildActivity(PermissionRequester.RequestActivity.class, request).setup().get();
        // The request code is read back from the intent's "request" extra, and each 0 is
        // PackageManager.PERMISSION_GRANTED.
        prompt.onRequestPermissionsResult(request.getIntExtra("request", 0), PermissionConstants.Group.STORAGE, new int[]{0, 0});
        assertTrue(prompt.isFinishing());
        // Granted: the picker opens; without a card, internal storage is the one choice.
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list_view);
        assertEquals(1, options.getAdapter().getCount());
        pick("Internal storage");
        // Internal storage is stored as 0, and the change broadcast is delivered only once the
        // looper idles.
        assertEquals(0, PreferenceHelper.getSaveLocation());
        idle();
        assertTrue(broadcasts.contains("com.privaria.aiii.screen.recorder.action.SAVE_LOCATION_CHANGED"));
    }

    @Test
    public void saveLocationWithPermissionOpensThePickerAtOnce() {
        shadowOf(app).grantPermissions(PermissionConstants.Group.STORAGE);
        row(R.string.durec_setting_videolocation).performClick();
        // With the permission already held, the tap opens the picker at once and starts no request
        // screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OptionPicker);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list_view);
        View first = options.getAdapter().getView(0, null, options);
        // The same 1981440000 free bytes shown in binary gigabytes round to 1.85 GB, next to the
        // 01:04:00 of recording.
        assertEquals("Free space: 1.85 GB\nRecordable time: 01:04:00", ((TextView) first.findViewById(R.id.option_desc)).getText().toString());
    }

    @Test
    public void languageChangeRestartsHomeOnSettings() {
        row(R.string.durec_setting_language).performClick();
        // The option is looked up by the Spanish display name the helper gives, so the test does
        // not depend on the language it runs in.
        String spanish = LanguageHelper.getDisplayName(new Locale("es"));
        pick(spanish);
        assertEquals(spanish, LanguageHelper.getLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("settings", restart.getStringExtra("key_tab"));
        // The restart reopens the home on the settings tab with CLEAR_TOP, so a new home replaces
        // the current one instead of stacking on it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        idle();
        assertTrue(broadcasts.contains("com.privaria.aiii.screen.recorder.LANGUAGE_CHANGED"));
    }

    @Test
    public void pickingTheCurrentLanguageRestartsNothing() {
        row(R.string.durec_setting_language).performClick();
        pick(LanguageHelper.getLanguage());
        // Picking the language already in use must start no activity, so there is no restart.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void switchesWriteTheirSettings() {
        // Each row click toggles its switch directly; audio starts on, so one click turns it off.
        row(R.string.durec_setting_audioon).performClick();
        assertFalse(MediaConfig.isAudioEnabled());
        assertFalse(((DuSwitchButton) row(R.string.durec_setting_audioon).findViewById(R.id.setting_switch)).isChecked());
        row(R.string.durec_setting_invertcolor).performClick();
        assertTrue(MediaConfig.isInvertColor());
        row(R.string.durec_setting_callerPauseRecording).performClick();
        assertTrue(MediaConfig.isCallPauseRecording());
        row(R.string.durec_setting_srceenoffcontinue).performClick();
        assertTrue(MediaConfig.isScreenOffContinue());
        row(R.string.durec_setting_onlyclosefloat).performClick();
        assertTrue(PreferenceHelper.isOnlyCloseFloat());
        // These three are on by default and stored inverted.
        row(R.string.durec_setting_homerec).performClick();
        assertTrue(PreferenceHelper.isHideRecordWindow());
        row(R.string.durec_setting_hidefloatwhenrec).performClick();
        assertTrue(PreferenceHelper.isHideRecord());
        row(R.string.durec_setting_screenshotnotnoti).performClick();
        assertTrue(PreferenceHelper.isScreenshotNotNoti());
    }

    @Test
    public void watermarkDialogSwitchesTheWatermark() {
        row(R.string.durec_watermark).performClick();
        // The whole watermark item is clicked, not the switch, and the tap turns the watermark off
        // and hides its settings group.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.item_water_mark);
        DuSwitchButton watermark = (DuSwitchButton) ShadowDialog.getLatestDialog().findViewById(R.id.watermark_switch);
        assertTrue(watermark.isChecked());
        dialog.performClick();
        assertFalse(PreferenceHelper.isWatermarkEnabled());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.water_mark_gb).getVisibility());
        assertEquals("Off", text(row(R.string.durec_watermark), R.id.setting_subtitle));
    }

    @Test
    public void broadcastRefreshesTheRow() {
        // Local broadcasts from elsewhere refresh the rows: the first turns on the GIF row, and a
        // camera opened state turns on the camera row.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("action_gif_enable_change").putExtra("extra_gif_enable", true));
        idle();
        assertTrue(((DuSwitchButton) row(R.string.durec_setting_gifrec).findViewById(R.id.setting_switch)).isChecked());
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.privaria.aiii.screen.recorder.action.CAMERA_STATE_CHANGED").putExtra("state", "state_opened"));
        idle();
        assertTrue(((DuSwitchButton) row(R.string.durec_setting_camera).findViewById(R.id.setting_switch)).isChecked());
    }

    @Test
    public void personaliseWatermarkShowsTheTypedTextInItsBox() {
        row(R.string.durec_setting_watermark_live).performClick();
        // The live and record watermark rows open the same settings screen with different "type"
        // extras.
        assertEquals("live", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
        row(R.string.durec_setting_watermark_record).performClick();
        Intent start = shadowOf(home).getNextStartedActivity();
        ActivityController<WatermarkSettingActivity> screen = Robolectric.buildActivity(WatermarkSettingActivity.class, start).setup();
        ViewGroup box = (ViewGroup) screen.get().findViewById(R.id.watermark_preview);
        ((EditText) screen.get().findViewById(R.id.watermark_text)).setText("Hi");
        idle();
        View watermark = box.getChildAt(0);
        assertTrue(watermark instanceof WatermarkTextView);
        // The portrait box is 240 dp tall on a 320 px wide display: the preview is at 3/4 size.
        screen.pause();
        WatermarkParams params = WatermarkSettings.load(app, "record");
        assertEquals("Hi", params.text);
        assertTrue(params.widthRatio > 0);
        // The preview width, within one pixel, is the saved width ratio times the 320 px display
        // width at the 0.75 scale.
        assertEquals(Math.round(params.widthRatio * 320 * 0.75f), watermark.getMeasuredWidth(), 1);
    }

    @Test
    public void shakeToStopIsStoredAndShownOnItsRow() {
        row(R.string.durec_setting_shakestop).performClick();
        // The switch lives in a dialog, and the row's subtitle only shows "On" after the looper
        // idles.
        ShadowDialog.getLatestDialog().findViewById(R.id.shake_stop_switch).performClick();
        assertTrue(PreferenceHelper.isShakeStopEnabled());
        idle();
        assertEquals("On", text(row(R.string.durec_setting_shakestop), R.id.setting_subtitle));
    }

    @Test
    public void pageRowsOpenTheirScreens() {
        int[] rows = {R.string.durec_setting_faq, R.string.durec_setting_about, R.string.durec_setting_debug_entrance,
                R.string.durec_setting_user_experience, R.string.durec_setting_share};
        // Matched by index with rows, so the two arrays must stay in the same order.
        Class<?>[] screens = {FAQActivity.class, RecAboutActivity.class, DebugActivity.class, UserPlanActivity.class, SceneShareActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            row(rows[i]).performClick();
            next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // next holds the last row's intent, that of the share screen, which must carry "setting"
        // under its "form" key.
        assertEquals("setting", next.getStringExtra("form"));
        SceneShareActivity share = Robolectric.buildActivity(SceneShareActivity.class, next).setup().get();
        // The share screen starts a chooser, and the offer it wraps carries a store link ending in
        // this app's package id.
        Intent offer = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(offer.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        RecAboutActivity about = Robolectric.buildActivity(RecAboutActivity.class).setup().get();
        // The about page text ends with the version under test.
        assertTrue(text(about.getWindow().getDecorView(), R.id.page_text).endsWith("Version 1.0"));
    }

    @Test
    public void linksOpenTheirAppOrTellThatNoneIsFound() {
        row(R.string.durec_setting_youtubetunnel).performClick();
        Intent youtube = shadowOf(home).getNextStartedActivity();
        // The video channel row targets the video app's package with the helper's address, which
        // needs no resolving.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(SettingsHelper.getYoutubeUrl(), youtube.getDataString());
        // From here on, starting an activity that nothing resolves fails, so the rate and page
        // rows fall back to their "not found" toasts.
        shadowOf(app).checkActivities(true);
        row(R.string.durec_setting_rateus).performClick();
        assertEquals("No Google Play or browser app found", ShadowToast.getTextOfLatestToast());
        row(R.string.durec_setting_praisefacebook).performClick();
        assertEquals("No Facebook or browser app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsMailedWithItsText() {
        row(R.string.durec_setting_feedback).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_text)).setText("Sound is missing");
        // The positive button sends the typed text as the body of a SENDTO mail intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Sound is missing", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateCheckAsksTheUpdateServer() throws Exception {
        // The server's url method builds the addresses the update row fetches from, and finally
        // stops the server even when an assertion fails.
        NotifyServer server = new NotifyServer(new File("stubs/update-data"), 0);
        try {
            // The server address is written to the "update" preferences with commit, so it is
            // stored before the row is tapped.
            app.getSharedPreferences("update", 0).edit().putString("server_url", server.url("update.json")).commit();
            row(R.string.durec_setting_update).performClick();
            assertEquals("Version 1.1 is available", ShadowToast.getTextOfLatestToast());
            assertEquals(server.url("app.apk"), shadowOf(app).getNextStartedActivity().getDataString());
            // No answer: the installed version is taken as the latest.
            app.getSharedPreferences("update", 0).edit().putString("server_url", server.url("none.json")).commit();
            row(R.string.durec_setting_update).performClick();
            assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    @Test
    public void systemUiRepairOpensSystemUiPage() {
        row(R.string.durec_setting_sysuicrash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        // The repair dialog's positive button opens the app details page for the system UI
        // package.
        assertEquals("package:com.android.systemui", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void shortcutRowsPinTheirShortcuts() throws InterruptedException {
        row(R.string.durec_setting_editshortcut).performClick();
        row(R.string.durec_setting_feedshortcut).performClick();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Pinning may finish off the test thread, so the count is polled up to 100 times at 20 ms,
        // about 2 s, before asserting.
        for (int i = 0; i < 100 && shortcuts.getPinnedShortcuts().size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void toolSwitchesShowAndHideTheirFloatingWindows() {
        // Overlay, camera and storage are granted first, so each tool can open its floating window
        // without a permission detour.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(PermissionConstants.Group.STORAGE);
        int[] tools = {R.string.durec_setting_camera, R.string.durec_setting_screenshot, R.string.durec_setting_brush,
                R.string.durec_setting_gifrec, R.string.durec_setting_showtouch};
        for (int tool : tools) {
            row(tool).performClick();
        }
        idle();
        assertTrue(FloatingLiveWindow.getInstance(app).isShowing() && ScreenshotWindow.isEnabled() && BrushManager.isStarted());
        assertTrue(GifRecordingState.isEnabled() && SettingsHelper.isShowTouch());
        assertTrue(windowIds().contains(R.id.durec_screenshot_window_button) && windowIds().contains(R.id.durec_brush_window_button));
        // Every tool row's switch must read on after the clicks above.
        for (int tool : tools) {
            assertTrue(((DuSwitchButton) row(tool).findViewById(R.id.setting_switch)).isChecked());
        }
        // The camera window is hidden directly; the loop below starts at index 1 and so turns off
        // only the other four tools.
        FloatingLiveWindow.getInstance(app).hide();
        for (int i = 1; i < tools.length; i++) {
            row(tools[i]).performClick();
        }
        assertFalse(ScreenshotWindow.isEnabled() || BrushManager.isStarted() || GifRecordingState.isEnabled());
        assertFalse(windowIds().contains(R.id.durec_screenshot_window_button) || windowIds().contains(R.id.durec_brush_window_button));
        // Turning show-touches off writes 0 into the system "show_touches" setting, where -1 would
        // mean it was never written.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "show_touches", -1));
    }

    @Test
    public void floatingToolWithoutOverlayPermissionAsksForIt() {
        // Storage is granted, so the missing overlay permission is the only thing that stops the
        // tool.
        shadowOf(app).grantPermissions(PermissionConstants.Group.STORAGE);
        row(R.string.durec_setting_screenshot).performClick();
        assertFalse(ScreenshotWindow.isEnabled());
        assertEquals(RequestDrawOverlayPermissionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.durec_no_pop_window_permission_prompt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usageGuideRowOpensAccessSettingsAndHomeOnGrant() {
        ShadowSettings.setCanDrawOverlays(true);
        // The resolve info makes the usage access intent resolvable, and the ignored mode makes
        // usage access look denied before the home opens again.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settingsPage());
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        openHome();
        row(R.string.durec_setting_guide_open_permissions).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // After 200 ms the floating guide window is shown over the access settings page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue("the guide floats over the settings page", windowIds().contains(R.id.float_guide));
        // Switching the op to allowed, with no further idling, is enough to start the home on its
        // local videos tab.
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals("localVideos", shadowOf(app).getNextStartedActivity().getStringExtra("key_tab"));
    }

    @Test
    public void notificationGuideRowOpensAccessSettingsAndHomeOnGrant() {
        String page = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(page), settingsPage());
        openHome();
        row(R.string.durec_setting_item_notification_access_title).performClick();
        assertEquals(page, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(PreferenceHelper.isNotiGuideDone());
        // Listing the listener in the secure setting, resuming the home and connecting the service
        // together lead the home to open its local videos tab.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListenerService.class).flattenToString());
        homeScreen.pause().resume();
        Robolectric.buildService(NotificationListenerService.class).create().get().onListenerConnected();
        assertEquals("localVideos", shadowOf(home).getNextStartedActivity().getStringExtra("key_tab"));
    }

    /**
     * A resolve entry that lets the faked settings intents resolve, so the guide rows can start
     * them.
     */
    private static ResolveInfo settingsPage() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "SettingsPage";
        return info;
    }

    @Test
    public void youtubeAccountRowLogsOutAfterConfirmation() {
        int rows = list.getAdapter().getItemCount();
        // After sign-in and an idle, the account row is shown; confirming the logout signs out and
        // sends LIVE_LOGOUT.
        YoutubeAccountManager.getInstance(app).signIn(null);
        idle();
        View account = row(R.string.durec_log_out_youtube_account);
        assertEquals("YouTube account", text(account, R.id.setting_subtitle));
        account.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        idle();
        assertFalse(YoutubeAccountManager.getInstance(app).isLoggedIn());
        assertTrue(broadcasts.contains("LIVE_LOGOUT"));
        // The row count after logout must equal the count taken before sign-in.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** The row with this title, as the list binds it now. */
    private View row(int title) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so the returned view reflects
            // current data but is not the one attached to the list; its click listeners still act
            // on the fragment.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (home.getString(title).equals(text(holder.itemView, R.id.setting_title))) {
                return holder.itemView;
            }
        }
        // No matching title fails the test at once, naming the missing title.
        throw new AssertionError("no row " + home.getString(title));
    }

    /** The ids of the windows shown over other apps. */
    private List<Integer> windowIds() {
        List<Integer> ids = new ArrayList<>();
        // Every view Robolectric's window manager holds is included, whichever component added it.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            ids.add(window.getId());
        }
        return ids;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the option with this text in the open picker. */
    private static void pick(String option) {
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list_view);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Options are matched on their value text, and the item click passes the position as
            // both position and id.
            if (((OptionPicker.Option) options.getAdapter().getItem(i)).value.equals(option)) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }
}
