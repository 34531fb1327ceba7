/*
 * Hosts the settings screen: SettingsHelper fills the row list, an inner RecyclerView adapter
 * draws it, and the Listener callbacks turn row taps and switch changes into option pickers,
 * dialogs, preference writes and analytics events. Two structures hold the rows: mItems gives the
 * on-screen order and mItemMap finds a row by its id, and every change to one must go with the
 * matching adapter notification. onCreateView builds the list once and registers a local broadcast
 * receiver that keeps switches and subtitles in step with changes made elsewhere. onResume adds or
 * removes the permission guide rows, onPause stops the usage-access watcher, and onDestroyView
 * unregisters the receiver.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import static com.dravelor.fort.nite.videogame.videorecorder.base.andpermission.PermissionConstants.Group.STORAGE;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.NotificationListenerService;
import com.privaria.aiii.screen.recorder.NotificationListenerService.AccessListener;
import com.privaria.aiii.screen.recorder.NotificationListenerService.NotificationAccessHelper;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.brush.BrushManager;
import com.privaria.aiii.screen.recorder.main.overlay.FloatPermissionManager;
import com.privaria.aiii.screen.recorder.main.gif.GifRecordingState;
import com.privaria.aiii.screen.recorder.main.update.UpdateChecker;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.report.AnalyticsEvents;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatGuideDialog;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.FloatWindowHelper;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live.FloatingLiveWindow;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot.ScreenshotWindow;
import com.privaria.aiii.screen.recorder.main.recorder.permission.SystemUiRepairHelper;
import com.privaria.aiii.screen.recorder.main.scene.core.SceneManager;
import com.privaria.aiii.screen.recorder.main.scene.share.SceneShareActivity;
import com.privaria.aiii.screen.recorder.main.settings.feedback.FeedbackDialog;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingCheckItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingValueItem;
import com.privaria.aiii.screen.recorder.main.settings.shake.ShakeStopDialog;
import com.privaria.aiii.screen.recorder.main.settings.debug.DebugActivity;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionAdapter.OptionCallback;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionPicker;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionPicker.Option;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionPicker.OptionPickerBuilder;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.WatermarkSettingActivity;
import com.privaria.aiii.screen.recorder.main.shortcut.VideoEditShortcutActivity;
import com.privaria.aiii.screen.recorder.main.videos.feed.VideoFeedActivity;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.media.util.MediaUtils;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.AppUtils;
import com.privaria.aiii.screen.recorder.utils.BrowserUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.MarketUtils;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.privaria.aiii.screen.recorder.utils.SystemSettings;
import com.privaria.aiii.screen.recorder.utils.TimeFormatter;
import com.privaria.aiii.screen.recorder.utils.UsageUtils;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.telnemex.gdpr.ui.UserPlanActivity;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.fragment.BaseFragment;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.LanguageHelper;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.SdCardHelper;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.storage.StorageInfo;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionChecker;
import com.dravelor.fort.nite.videogame.videorecorder.module.permission.PermissionRequester;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the SettingsHelper.Listener callbacks: onItemClick for plain rows, onItemToggle for
 * switch rows, and shouldBlockToggle, which can stop a switch from changing before onItemToggle
 * runs.
 */
public class SettingsFragment extends BaseFragment implements SettingsHelper.Listener {
    /**
     * Passed to UsageUtils.requestUsageAccess and matched again in onActivityResult to close the
     * usage guide dialog when the user comes back.
     */
    private static final int REQUEST_USAGE_ACCESS = 9834;

    private View mRootView;
    private RecyclerView mRecyclerView;
    private SettingsAdapter mAdapter;
    /**
     * mItemMap finds rows by their R.id value while mItems is the list the adapter reads by
     * position, so both must point at the same SettingItem objects; row lookups below go through
     * the map first and then use indexOf in the list to find the adapter position.
     */
    private SparseArray<SettingItem> mItemMap = new SparseArray<>();
    private List<SettingItem> mItems = new ArrayList<>();
    /**
     * Shared by isClickThrottled for the language row (500 window) and the camera switch (1000
     * window), so a tap on one can throttle the other.
     */
    private long lastClickTime=0;
    /**
     * Registered in updateNotiPermissionItem only when notification access is already enabled, and
     * cleared in onPause; when it fires it opens HomeActivity on the "localVideos" tab and logs
     * the grant event.
     */
    private AccessListener mNotiAccessListener = new AccessListener() {
        @Override
        public void onAccessGranted() {
            HomeActivity.start(SettingsFragment.this.getContext(), "localVideos");
            ErrorReporter.reportEvent("settings_details", "noti_access_opened", "settings");
        }
    };
    /**
     * Static and working from the application context, so it can still run after this fragment is
     * gone; it is registered in startWatchingUsageStats and opens HomeActivity on "localVideos"
     * only when UsageUtils reports that usage access is now granted, ignoring op changes that
     * leave access off.
     */
    private static AppOpsManager.OnOpChangedListener sAppOpsListener = new AppOpsManager.OnOpChangedListener() {
        @Override
        public void onOpChanged(String op, String packageName) {
            // A null application context means there is nothing to start an activity from, so the
            // callback does nothing.
            Context context = ScreenRecorderApplication.getAppContext();
            if (context == null) {
                return;
            }

            boolean hasAccess = UsageUtils.hasUsageAccess(context);
            if (hasAccess) {
                HomeActivity.start(context, "localVideos");
            }
        }
    };
    /**
     * Kept as fields so a later call can dismiss the floating guide: usageGuideDialog is closed in
     * onActivityResult and notiGuideDialog in updateNotiPermissionItem.
     */
    private FloatGuideDialog usageGuideDialog;
    private FloatGuideDialog notiGuideDialog;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view, the item list and the adapter are built only the first time; later calls
        // on the same fragment reuse them, so rows added or removed at runtime survive a view
        // rebuild.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.durec_settings_activity_layout, null);
            SettingsHelper.initItems(getContext(), mItems, mItemMap, this);
            initRecyclerView(mRootView);
        }

        // A reused root view may still sit in the container it was attached to before, and
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent, so
        // it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }

        // Runs on every view creation, so storage figures are fresh; the receiver registered here
        // is unregistered in onDestroyView, which keeps the two calls paired per view.
        refreshSaveLocation();
        registerSettingsReceiver();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both permission methods insert their guide row at position 0, so when both are missing
        // the usage row goes in first and the notification row then pushes it down to position 1.
        updateUsagePermissionItem();
        updateNotiPermissionItem();
        updateYoutubeItem();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the static notification listener and stops the app-ops watcher that
        // updateUsagePermissionItem started in onResume, so neither callback stays active while
        // this page is paused.
        NotificationListenerService.setAccessListener(null);
        stopWatchingUsageStats();
    }

    @Override
    public void onItemClick(int id) {
        // Each case is keyed on the row id set by SettingsHelper; ids without a case fall through
        // to the empty default and do nothing.
        switch (id) {
            case R.id.setting_item_resolution:
                showResolutionDialog();
                break;
            case R.id.setting_item_bitrate:
                showBitrateDialog();
                break;
            case R.id.setting_item_framerate:
                showFramerateDialog();
                break;
            case R.id.setting_item_countdown:
                showCountdownDialog();
                break;
            case R.id.setting_item_videolocation:
                // Storage permission is requested first, and the summary refresh, location picker
                // and event run only inside the callback when it is granted; a denial leaves the
                // row as it was.
                PermissionRequester.request(getContext(),
                        granted -> {
                            if (granted) {
                                updateVideoLocationSummary();
                                showStorageDialog();
                                reportSettingsEvent("video_location", null);
                            }},
                        "setting_video_location", STORAGE);
                break;
            case R.id.setting_item_watermark:
                showWatermarkDialog();
                reportSettingsEvent("watermark", null);
                break;
            case R.id.setting_item_shakestop:
                new ShakeStopDialog().show(this);
                break;
            case R.id.setting_item_language:
                // A second tap within 500 of the last recorded tap returns early so only one
                // language picker opens.
                if (isClickThrottled(500)) {
                    return;
                }
                showLanguageDialog();
                break;
            case R.id.setting_item_faq:
                Intent intent = new Intent(getContext(), FAQActivity.class);
                // NEW_TASK lets the activity start from the fragment's context, and CLEAR_TOP
                // reuses an existing FAQActivity in the task rather than stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
                reportSettingsEvent("FAQ_click", null);
                break;
            case R.id.setting_item_about:
                openAboutPage();
                break;
            case R.id.setting_item_editshortcut:
                VideoEditShortcutActivity.createShortcut(getContext());
                reportSettingsEvent("editshortcut_create", null);
                break;
            case R.id.setting_item_feedshortcut:
                VideoFeedActivity.createShortcut(getContext());
                break;
            case R.id.setting_item_feedback:
                reportSettingsEvent("feedback", null);
                showFeedbackDialog();
                break;
            case R.id.setting_item_rateus:
                reportSettingsEvent("rate","common");
                try {
                    // A missing market app surfaces as MarketNotFoundException, which is turned
                    // into a toast instead of a crash.
                    MarketUtils.openMarket(getContext(), getContext().getPackageName());
                } catch (MarketUtils.MarketNotFoundException e) {
                    ToastUtils.show(getString(R.string.durec_no_browser_app, "Google Play"));
                }
                break;
            case R.id.setting_item_update:
                reportSettingsEvent("version", null);
                // The checker is reset before each manual check; check is called with 2 and
                // checkTestServer set to false, and a false result is shown to the user as
                // "already up to date".
                UpdateChecker controller = UpdateChecker.getInstance();
                controller.reset();
                boolean checkTestServer = false;
                if (!controller.check(getContext().getApplicationContext(), 2, checkTestServer)) {
                    ToastUtils.show(R.string.durec_update_latest);
                }
                break;
            case R.id.setting_item_youtubetunnel:
                reportSettingsEvent("subscribe_youtube", null);
                // Hands launchApp a package name together with the URL from
                // SettingsHelper.getYoutubeUrl.
                AppUtils.launchApp(getContext(), "com.google.android.youtube", SettingsHelper.getYoutubeUrl());
                break;
            case R.id.setting_item_praisefacebook:
                reportSettingsEvent("facebook", null);
                try {
                    BrowserUtils.openUrl(getContext(), "https://pages.example/ExampleOfficial");
                } catch (BrowserUtils.BrowserNotFoundException e) {
                    ToastUtils.show(getString(R.string.durec_no_browser_app, "Facebook"));
                }
                break;
            case R.id.setting_item_user_experience:
                // getActivity returns null once the fragment is detached, and the user-plan screen
                // needs an activity, so the tap is ignored in that case.
                FragmentActivity activity = getActivity();
                if (null != activity) {
                    UserPlanActivity.start(activity, R.layout.gdpr_activity_user_plan_custom);
                }
                break;
            case R.id.setting_item_sysuicrash:
                reportSettingsEvent("systemui_repair", null);
                SystemUiRepairHelper.repair(getContext(), false, true);
                break;
            case R.id.setting_item_debug_entrance:
                // DebugActivity is started from the host activity rather than the fragment's own
                // startActivity.
                getActivity().startActivity(new Intent(getContext(), DebugActivity.class));
                break;
            case R.id.setting_item_watermark_record:
                WatermarkSettingActivity.startForRecord(getContext());
                break;
            case R.id.setting_item_watermark_live:
                WatermarkSettingActivity.startForLive(getContext());
                break;
            case R.id.setting_item_share:
                Intent i = new Intent(getContext(), SceneShareActivity.class);
                // The extra key "form" and the value "setting" tell SceneShareActivity where it
                // was opened from; NEW_TASK is set because the start goes through getContext().
                i.putExtra("form","setting");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(i);
                break;
            case R.id.setting_item_ytb_logout:
                confirmYoutubeLogout();
                break;
            case R.id.setting_item_recordmode:
                showRecordModeDialog();
                break;
            case R.id.setting_item_record_orientation:
                showOrientationDialog();
                break;
            default:
        }
    }

    @Override
    public void onItemToggle(int id, boolean checked) {
        // Called with the switch's new state after shouldBlockToggle has let the change through;
        // each case applies the setting and logs an open or close event.
        switch (id) {
            case R.id.setting_item_audioon:
                SettingsHelper.setAudioEnabled(checked);
                // Recording with audio adds an audio bitrate in calculateRecordableSeconds, so the
                // recordable-time summary is recomputed.
                updateVideoLocationSummary();
                reportSettingsEvent(checked ? "audio_open" : "audio_close", null);
                break;
            case R.id.setting_item_camera:
                if (checked) {
                    // Turning the camera on uses getContext().getApplicationContext() while
                    // turning it off uses ScreenRecorderApplication.getAppContext(); both go to
                    // the same getInstance singleton.
                    FloatingLiveWindow.getInstance(getContext().getApplicationContext()).show();
                    reportSettingsEvent("camera_open", "settings");
                } else {
                    FloatingLiveWindow.getInstance(ScreenRecorderApplication.getAppContext()).hide();
                    reportSettingsEvent("camera_close", "settings");
                }
                break;
            case R.id.setting_item_screenshot:
                if (checked) {
                    ScreenshotWindow.enable(getContext());
                    reportSettingsEvent("screenshot_open", "settings");
                } else {
                    ScreenshotWindow.disable(getContext());
                    reportSettingsEvent("screenshot_close", "settings");
                }
                break;
            case R.id.setting_item_screenshotnotnoti:
                // The preference is stored inverted: a checked switch writes false to
                // setScreenshotNotNoti.
                PreferenceHelper.setScreenshotNotNoti(!checked);
                break;
            case R.id.setting_item_gifrec:
                if (checked) {
                    GifRecordingState.enable(ScreenRecorderApplication.getAppContext());
                    reportSettingsEvent("gif_open", "settings");
                } else {
                    GifRecordingState.disable(ScreenRecorderApplication.getAppContext());
                    reportSettingsEvent("gif_close", "settings");
                }
                break;
            case R.id.setting_item_brush:
                if (checked) {
                    BrushManager.start(getContext());
                    reportSettingsEvent("draw_open", "settings");
                } else {
                    BrushManager.stop(getContext());
                    reportSettingsEvent("draw_close", "settings");
                }
                break;
            case R.id.setting_item_showtouch:
                SettingsHelper.setShowTouch(checked);
                // The system "show_touches" value is set to 1 only when the switch is on and
                // FloatWindowHelper reports touches as visible, while turning the switch off
                // always writes 0.
                if (checked && FloatWindowHelper.getInstance(getContext()).isTouchVisible()) {
                    SystemSettings.putInt(getContext(), "show_touches", 1);
                }
                if (!checked) {
                    SystemSettings.putInt(getContext(), "show_touches", 0);
                }
                reportSettingsEvent(checked ? "touch_open" : "touch_close", "settings");
                break;
            case R.id.setting_item_invertcolor:
                MediaConfig.setInvertColor(checked);
                break;
            case R.id.setting_item_homerec:
                // Also stored inverted: unchecking the row saves hide-record-window as true and
                // logs "hide_record_open", checking it logs "hide_record_close".
                PreferenceHelper.setHideRecordWindow(!checked);
                if (!checked) {
                    reportSettingsEvent("hide_record_open", null);
                } else {
                    reportSettingsEvent("hide_record_close", null);
                }
                break;
            case R.id.setting_item_hidefloatwhenrec:
                // Stored inverted as well, but the event name follows the switch state rather than
                // the stored value.
                PreferenceHelper.setHideRecord(!checked);
                reportSettingsEvent(checked ? "hide_window_open" : "hide_window_close", null);
                break;
            case R.id.setting_item_onlyclosefloat:
                PreferenceHelper.setOnlyCloseFloat(checked);
                // refreshFloatSetting is called right after the write so the floating window
                // settings are re-read with the new value.
                PreferenceHelper.refreshFloatSetting();
                break;
            case R.id.setting_item_callerPauseRecording:
                MediaConfig.setCallPauseRecording(checked);
                if (checked) {
                    // Turning call-pause on logs through the plain reportEvent with an empty
                    // Bundle, while turning it off logs through the "settings_details" category.
                    reportEvent("call_pause_on", new Bundle());
                } else {
                    reportSettingsEvent("call_pause_off", null);
                }
                break;
            case R.id.setting_item_srceenoffcontinue:
                MediaConfig.setScreenOffContinue(checked);
                if (checked) {
                    reportSettingsEvent("screenoff_open", null);
                } else {
                    reportSettingsEvent("screenoff_close", null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the time since lastClickTime is more than 0 and less than time, and in
     * that case leaves lastClickTime unchanged; otherwise it records now and returns false.
     * Example with time 500: last tap at 1000, tap at 1300 gives 300, so it is throttled; a tap at
     * 1600 gives 600, so it is not, and lastClickTime becomes 1600.
     */
    private boolean isClickThrottled(int time) {
        if (System.currentTimeMillis() - lastClickTime < time && System.currentTimeMillis() - lastClickTime > 0) {
            return true;
        }
        lastClickTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public boolean shouldBlockToggle(int id, boolean checked) {
        switch (id) {
            case R.id.setting_item_screenshot:
                // The permission checks run only when checked is false; when checked is true the
                // switch goes straight through without them.
                if (!checked && ensureStoragePermission("setting_screenshot")) {
                    return true;
                }
                break;
            case R.id.setting_item_gifrec:
                if (!checked && ensureStoragePermission("setting_gif")) {
                    return true;
                }
                break;
            case R.id.setting_item_brush:
                // The brush row needs only the overlay permission, not storage, so it goes
                // straight to checkFloatWindowPermission.
                if (!checked && checkFloatWindowPermission()) {
                    return true;
                }
                break;
            case R.id.setting_item_camera:
                // This runs before the permission check, so a tap inside the 1000 window is
                // blocked even if the camera permission is held.
                if (isClickThrottled(1000)) {
                    return true;
                }
                if (!checked && !PermissionChecker.hasPermission(getContext(), "android.permission.CAMERA")) {
                    // The switch is blocked while the system prompt is shown; if the user grants
                    // the permission the callback calls onItemToggle(id, true) itself to show the
                    // camera window.
                    PermissionRequester.request(getContext(), granted -> {
                        if (granted) {
                            onItemToggle(id, true);
                        }
                    }, "setting_camera", new String[]{"android.permission.CAMERA"});
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Returns true, blocking the toggle, when storage permission is missing or the overlay
     * permission is missing; it returns false only when both are held.
     */
    private boolean ensureStoragePermission(String source) {
        if (!PermissionChecker.hasPermission(getContext(), STORAGE)) {
            // After a storage grant the callback goes on to the overlay check but never toggles
            // the row, so the user has to tap the switch again.
            PermissionRequester.request(getContext(), granted -> {
                if (granted) {
                    checkFloatWindowPermission();
                }
            }, source, STORAGE);
            return true;
        }

        if (checkFloatWindowPermission()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when the overlay permission is missing, after starting the request with source
     * "settings" and showing a long toast; returns false when it is already held.
     */
    private boolean checkFloatWindowPermission() {
        if (!FloatPermissionManager.getInstance().hasPermission(getContext())) {
            FloatPermissionManager.getInstance().requestPermission(getContext(), "settings");
            ToastUtils.showLong(R.string.durec_no_pop_window_permission_prompt);
            return true;
        }
        return false;
    }

    private void startWatchingUsageStats() {
        // Registered on each onResume where usage stats are supported, with the static
        // sAppOpsListener, and removed in onPause through stopWatchingUsageStats.
        AppOpsManager manager = (AppOpsManager) getContext().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        manager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, getContext().getPackageName(), sAppOpsListener);
    }

    private void stopWatchingUsageStats() {
        AppOpsManager manager = (AppOpsManager) getContext().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        manager.stopWatchingMode(sAppOpsListener);
    }

    /**
     * Clears the checked flag of a guide row and redraws it; nothing happens if the id is not in
     * the map or the row is not in the list, for example after access was granted and the row was
     * removed.
     */
    private void resetItem(int id) {
        SettingCheckItem item = (SettingCheckItem) mItemMap.get(id);
        if (null != item) {
            item.isChecked = false;
            int position = mItems.indexOf(item);
            if (-1 != position) {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Adds a notification-access guide row at the top while access is off and removes it once
     * access is on; it also closes any guide dialog it opened earlier.
     */
    private void updateNotiPermissionItem() {
        boolean notiAccessAvailable = NotificationAccessHelper.isAvailable(getContext());
        // On devices where notification access is not available the method stops here, so no row
        // is shown and notiGuideDialog is left as it is.
        if (!notiAccessAvailable) {
            return;
        }
        boolean hasAccess = NotificationAccessHelper.isEnabled(getContext());
        if (hasAccess) {
            NotificationListenerService.setAccessListener(mNotiAccessListener);
        }

        SettingItem old = mItemMap.get(R.id.setting_item_noti_permission);
        if (!hasAccess) {
            if (null == old) {
                // The row is built only once and kept in mItemMap; setEnabled uses
                // isNotiGuideDone, so the row changes state once the guide has been marked shown.
                old = SettingItem.createGuide(R.id.setting_item_noti_permission).setTitle(getString(R.string.durec_setting_item_notification_access_title))
                        .setEnabled(!PreferenceHelper.isNotiGuideDone())
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The guide row's checked flag is cleared before the system
                                // settings open, so it shows as off when the user returns.
                                resetItem(R.id.setting_item_noti_permission);

                                NotificationAccessHelper.openSettings(getContext());

                                // POST打开悬浮窗说明
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This dialog is kept in notiGuideDialog so the next
                                        // updateNotiPermissionItem call, typically from onResume
                                        // after returning from settings, can dismiss it.
                                        notiGuideDialog = new FloatGuideDialog(getContext());
                                        notiGuideDialog.setYOffset(80);
                                        notiGuideDialog.setContentView(createGuidanceView(getContext(), false));
                                        notiGuideDialog.setText(getString(R.string.durec_usage_permission_guide_hint, getString(R.string.app_name)));
                                        notiGuideDialog.show();
                                    }
                                }, 200);

                                // Marks the guide as shown, which disables the row the next time
                                // it is built.
                                PreferenceHelper.markNotiGuideShown();
                                ErrorReporter.reportEvent("settings_details", "noti_access_click", "");
                            }
                        });
            }
            // The contains check stops repeated onResume calls from inserting the same row twice;
            // the map entry is always kept, so a later loss of access reuses the same object.
            if (!mItems.contains(old)) {
                mItems.add(0, old);
                mAdapter.notifyItemInserted(0);
            }
            mItemMap.put(R.id.setting_item_noti_permission, old);
        } else {
            // On removal only the list entry goes away, so mItemMap still holds the row and
            // resetItem can still find it but no longer finds a list position.
            if (null != old) {
                int index = mItems.indexOf(old);
                if (-1 != index) {
                    mItems.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }
            }
        }
        // Runs on each call that gets past the availability check, whether or not access was
        // granted, so returning from the settings screen always closes the floating guide.
        if (notiGuideDialog != null) {
            notiGuideDialog.dismiss();
            notiGuideDialog = null;
        }
    }

    /**
     * Works like updateNotiPermissionItem but for usage-stats access, and also starts the app-ops
     * watcher and initialises SceneManager once access exists.
     */
    private void updateUsagePermissionItem() {
        if (!UsageUtils.isUsageSupported(getContext())) {
            return;
        }

        // Watching starts before the access check, so a grant made later while the page is visible
        // still reaches sAppOpsListener.
        startWatchingUsageStats();
        boolean hasAccess = UsageUtils.hasUsageAccess(getContext());
        if (hasAccess) {
            SceneManager.init(getContext().getApplicationContext());
        }

        SettingItem old = mItemMap.get(R.id.setting_item_usage);
        if (!hasAccess) {
            if (null == old) {
                old = SettingItem.createGuide(R.id.setting_item_usage).setTitle(getString(R.string.durec_setting_guide_open_permissions))
                        .setEnabled(!PreferenceHelper.isUsageGuideDone())
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetItem(R.id.setting_item_usage);
                                try {
                                    // If requestUsageAccess throws UsageAccessException, the guide
                                    // dialog and markUsageGuideShown are skipped and the exception
                                    // is reported, but the click event below is still logged.
                                    UsageUtils.requestUsageAccess(SettingsFragment.this, REQUEST_USAGE_ACCESS);
                                    BackgroundExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Kept in usageGuideDialog so onActivityResult can
                                            // dismiss it when the settings screen returns with
                                            // REQUEST_USAGE_ACCESS.
                                            usageGuideDialog = new FloatGuideDialog(getContext());
                                            usageGuideDialog.setYOffset(80);
                                            usageGuideDialog.setContentView(createGuidanceView(getContext(), true));
                                            usageGuideDialog.setText(getString(R.string.durec_usage_permission_guide_hint, getString(R.string.app_name)));
                                            usageGuideDialog.show();
                                        }
                                    }, 200);
                                    PreferenceHelper.markUsageGuideShown();
                                } catch (UsageUtils.UsageAccessException e) {
                                    ErrorReporter.reportException("settings_details", e);
                                }
                                ErrorReporter.reportEvent("settings_details", "usage_access_click", "");
                            }
                        });
            }
            if (!mItems.contains(old)) {
                mItems.add(0, old);
                mAdapter.notifyItemInserted(0);
            }
            mItemMap.put(R.id.setting_item_usage, old);
        } else {
            if (null != old) {
                int index = mItems.indexOf(old);
                if (-1 != index) {
                    mItems.remove(index);
                    mAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    private void updateYoutubeItem() {
        // A new logout row is built on every resume, but toggleItemVisibility inserts it only when
        // no row with that id exists yet; otherwise it is thrown away.
        SettingItem youtubeItem = createYoutubeItem();
        toggleItemVisibility(youtubeItem, R.id.setting_item_ytb_logout, R.id.setting_item_share,
                YoutubeAccountManager.getInstance(getContext()).isLoggedIn());
    }

    /**
     * Both guides use the same layout; the usage guide shows the text_state label and hides the
     * switch icon, and the notification guide does the opposite.
     */
    private View createGuidanceView(Context context, boolean isUsageGuide) {
        View view = LayoutInflater.from(context).inflate(R.layout.durec_noti_access_guidance, null);
        if (isUsageGuide) {
            view.findViewById(R.id.icon_state_switch).setVisibility(View.GONE);
            view.findViewById(R.id.text_state).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.icon_state_switch).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_state).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the usage-access request is handled; the guide is dismissed whatever the result,
        // and the enable event is logged only if access is now granted.
        if (requestCode == REQUEST_USAGE_ACCESS) {
            if (null != usageGuideDialog) {
                usageGuideDialog.dismiss();
                usageGuideDialog = null;
            }
            boolean enabled = UsageUtils.hasUsageAccess(getContext());
            if (enabled) {
                ErrorReporter.reportEvent("settings_details", "usage_access_enable", "");
            }
        }
    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.recycleview);
        mAdapter = new SettingsAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Turns off the view animation set on the RecyclerView itself; item-change animations
        // belong to its ItemAnimator and are not affected.
        mRecyclerView.setAnimation(null);
    }

    private void updateItemSubtitle(int id, String subtitle) {
        // Expects the id to be in mItemMap as a SettingValueItem; the new text is stored on the
        // shared object, so notifyItemChanged redraws the row with it.
        SettingItem origin = mItemMap.get(id);
        ((SettingValueItem) origin).subtitle = subtitle;
        int index = mItems.indexOf(origin);
        mAdapter.notifyItemChanged(index);
    }

    private void updateItemHint(int id, String hint) {
        // Same lookup as updateItemSubtitle, but sets the hint field, which refreshSaveLocation
        // fills with the save path.
        SettingItem origin = mItemMap.get(id);
        ((SettingValueItem) origin).hint = hint;
        int index = mItems.indexOf(origin);
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Stores the new state in the switch row and re-binds it.
     */
    private void refreshItemSwitch(int id, boolean checked) {
        // The id must belong to a SettingCheckItem; the broadcast receiver calls this when a
        // feature is switched on or off outside this screen.
        SettingItem origin = mItemMap.get(id);
        ((SettingCheckItem) origin).isChecked = checked;
        int index = mItems.indexOf(origin);
        mAdapter.notifyItemChanged(index);
    }

    // Inserts or removes the item with the given id directly after the anchor item.
    private void toggleItemVisibility(SettingItem item, int id, int anchorId, boolean show) {
        // Acts only when presence and show differ: if show is true and the id is missing, the item
        // goes in at anchor index + 1; if show is false and the id is present, the entry at anchor
        // index + 1 is removed. Example: anchor at 5 puts the item at 6 and takes it out of 6.
        // Removal uses the position, so the item must still sit right after the anchor.
        SettingItem anchor = mItemMap.get(anchorId);
        int index = mItems.indexOf(anchor);

        SettingItem origin = mItemMap.get(id);
        if (show) {
            if (null == origin) {
                mItemMap.put(id, item);
                mItems.add(index + 1, item);
                mAdapter.notifyItemInserted(index + 1);
            }
        } else {
            if (null != origin) {
                mItemMap.remove(id);
                mItems.remove(index + 1);
                mAdapter.notifyItemRemoved(index + 1);
            }
        }
    }

    private SettingItem createYoutubeItem() {
        return SettingItem.create(R.id.setting_item_ytb_logout)
                .setIcon(R.drawable.durec_setting_item_ytb_logout_selector)
                .setTitle(getContext().getString(R.string.durec_log_out_youtube_account))
                .setSubtitle(PreferenceHelper.getYoutubeAccountName())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logout is refused while LiveManager reports a live stream, and the user
                        // gets a warning toast instead of the confirm dialog.
                        boolean streaming = LiveManager.isLiveRunning();
                        if (streaming) {
                            ToastUtils.show(R.string.durec_can_not_logout_warn);
                        } else {
                            confirmYoutubeLogout();
                        }
                    }
                });
    }

    private void refreshSaveLocation() {
        // When getSavePath returns null the method stops, leaving both the path hint and the time
        // summary as they were.
        String savePath = StorageInfo.Config.getSavePath();
        if (null == savePath) {
            return;
        }

        updateItemHint(R.id.setting_item_videolocation, savePath);
        updateVideoLocationSummary();
    }

    /**
     * Maps MediaConfig.getRecordMode to a label: 0 gives standard, 2 gives basic, and any other
     * value falls back to standard; showRecordModeDialog matches on this label to preselect a
     * choice.
     */
    private String getRecordModeText() {
        String recordModeStandard = getString(R.string.durec_setting_record_mode_standard);
        String recordModeBasic = getString(R.string.durec_setting_record_mode_basic);
        String recordModeText;
        int recordMode = MediaConfig.getRecordMode();
        if (recordMode == 0) {
            recordModeText = recordModeStandard;
        } else if (2 == recordMode) {
            recordModeText = recordModeBasic;
        } else {
            recordModeText = recordModeStandard;
        }
        return recordModeText;
    }

    private void updateVideoLocationSummary() {
        String path;
        // Any stored save location other than 0 counts as the SD card, matching index 1 in the
        // storage picker.
        boolean showSdCard = PreferenceHelper.getSaveLocation() != 0;
        if(showSdCard){
            long sdSeconds = calculateRecordableSeconds(StorageInfo.getSdCardStorage());
            // calculateRecordableSeconds divides the result of MediaUtils.bytesToSeconds by 1000,
            // and the value is multiplied by 1000 here again before going to TimeFormatter.format.
            path = getString(R.string.durec_new_sd_card, TimeFormatter.format(sdSeconds * 1000, true));
        } else {
            long internalStorage = StorageInfo.getInternalStorage();
            long internalSeconds = calculateRecordableSeconds(internalStorage);
            path = getString(R.string.durec_new_internal_storage , TimeFormatter.format(internalSeconds * 1000 , true));
        }
        updateItemSubtitle(R.id.setting_item_videolocation, path);
    }

    /**
     * Fills the first two slots of description, which must hold at least two entries: the free
     * space formatted with two decimals after dividing by 1024 three times (2147483648 becomes
     * "2.00"), and the recordable time at the current bitrate.
     */
    private void fillStorageInfo(long storage, String[] description) {
        //可用剩余空间gb
        description[0] = getString(R.string.durec_available_store_space, new DecimalFormat("0.00").format(storage / 1024.0 / 1024.0 / 1024.0));
        //可录制时间
        description[1] = getString(R.string.durec_time_can_be_recorded, TimeFormatter.format(calculateRecordableSeconds(storage) * 1000, true));
    }

    /**
     * Rebuilt from string resources on every getLocationName call; slot 0 is internal storage and
     * slot 1 the SD card, the same indices saved by setSaveLocation.
     */
    private String[] mLocationNames = null;

    private void initLocationNames() {
        mLocationNames = new String[2];
        mLocationNames[0] = getString(R.string.durec_choose_sdcard_internal_storage);
        mLocationNames[1] = getString(R.string.durec_choose_sdcard_sd_card);
    }

    private String getLocationName(int index) {
        initLocationNames();
        // An out-of-range index is logged and replaced by 0, so a stored location of 5 shows the
        // internal-storage name.
        if (index < 0 || index >= mLocationNames.length) {
            Logger.d("SettingsFragment", "invalidate location index");
            index = 0;
        }
        return mLocationNames[index];
    }

    /**
     * Adds a fixed 128 * 1000 audio bitrate when audio is enabled: a video bitrate of 8000000
     * becomes 8128000 before the storage figure is turned into time, so turning audio on shortens
     * the figure.
     */
    private long calculateRecordableSeconds(long storage) {
        int videoBitrate = MediaConfig.getBitrate();
        int audioBitrate = 128 * 1000;
        int bitrate = SettingsHelper.isAudioEnabled() ? videoBitrate + audioBitrate : videoBitrate;
        return MediaUtils.bytesToSeconds(storage, bitrate) / 1000;
    }

    /**
     * Writes the chosen index, then recomputes the storage summary, which depends on
     * MediaConfig.getBitrate, and shows the option text as the row subtitle.
     */
    private OptionCallback<Option> mResolutionListener = (v, idx, option) -> {
        SettingsHelper.setResolution(idx);
        updateVideoLocationSummary();
        updateItemSubtitle(R.id.setting_item_resolution, option.value);
        reportSettingsEvent("video_resolution", option.value);
    };

    /**
     * Same flow as the resolution callback; a higher bitrate makes the recordable time in the
     * location summary smaller.
     */
    private OptionCallback<Option> mBitrateListener = (v, idx, option) -> {
        SettingsHelper.setBitrate(idx);
        updateVideoLocationSummary();
        updateItemSubtitle(R.id.setting_item_bitrate, option.value);
        reportSettingsEvent("video_quality", option.value);
    };


    private OptionCallback<Option> mLanguageListener = (v, idx, option) -> {
        // Choosing the current language does nothing; any other choice is saved, applied and
        // followed by a restart of the home screen.
        if (TextUtils.equals(LanguageHelper.getLanguage(), option.value)) {
            return;
        } else {
            PreferenceHelper.setLanguageChanged(option.value);
            LanguageHelper.setLanguage(option.value);
            restartHomeForLanguage(v.getContext());
        }
    };

    private OptionCallback<Option> mFramerateListener = (v, idx, option) -> {
        // Unlike the resolution and bitrate callbacks, this one leaves the storage summary
        // unchanged.
        SettingsHelper.setFramerate(idx);
        updateItemSubtitle(R.id.setting_item_framerate, option.value);
        reportSettingsEvent("video_fps", option.value);
    };

    private OptionCallback<Option> mCountdownListener = (v, idx, option) -> {
        // The countdown is saved from the option's display value rather than its index.
        SettingsHelper.setCountdown(getContext(), option.value);
        updateItemSubtitle(R.id.setting_item_countdown, option.value);
        reportSettingsEvent("countdown", "" + option.value);
    };

    /**
     * Index 0 is saved at once; any other index first shows a confirmation dialog, and only its
     * positive button saves the choice.
     */
    private OptionCallback<Option> mStorageListener = new OptionCallback<Option>() {
        @Override
        public void onSelected(View v, int idx, Option option) {
            if (0 == idx) {
                saveLocation(idx, option.value);

                reportSettingsEvent("internal",null);
            } else {
                showSdcardDialog(idx, option.value);

                reportSettingsEvent("sdcard",null);
            }
        }

        private void showSdcardDialog(int idx, String path) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.durec_sdcard_choose_attention_layout, null);
            TextView tv = view.findViewById(R.id.attention);
            String text = getContext().getString(R.string.durec_choose_sdcard_dialog_attention, getString(R.string.app_name));
            tv.setText(text);

            ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(getContext());
            // The dialog can be cancelled; cancelling or pressing the negative button leaves the
            // stored location unchanged.
            builder.setView(view)
                    .setCancelable(true)
                    .setPositiveButton(R.string.durec_choose_sdcard_dialog_ok, (dialog, which) -> {
                        saveLocation(idx, path);
                        dialog.dismiss();
                        reportSettingsEvent("sdcard_ok",null);
                    }).setNegativeButton(R.string.durec_choose_sdcard_dialog_refuse, (dialog, which) -> {
                dialog.dismiss();
                reportSettingsEvent("sdcard_no",null);
            }).show();
        }

        private void saveLocation(int idx, String path) {
            // Only idx is stored; refreshSaveLocation then updates the path hint and summary, and
            // the local broadcast tells other components that the save location changed.
            PreferenceHelper.setSaveLocation(idx);
            refreshSaveLocation();

            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.privaria.aiii.screen.recorder.action.SAVE_LOCATION_CHANGED"));

        }

    };

    private void showLanguageDialog() {
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        // The picker is capped at three fifths of the screen height, so a 2000 pixel screen gives
        // a maximum of 1200.
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mLanguageListener)
                .setOptions(Arrays.asList(SettingsHelper.getLanguageOptions()))
                .setSelected(LanguageHelper.getLanguage())
                .setMaxHeight(screenHeight * 3 / 5)
                .setTitle(getString(R.string.durec_languages_dialog_title))
                .build(getContext());
        picker.show();
    }

    private void showResolutionDialog() {
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mResolutionListener)
                .setOptions(Arrays.asList(SettingsHelper.getResolutionOptions()))
                .setSelected(SettingsHelper.getResolution())
                .setTitle(getString(R.string.durec_setting_resolution))
                .build(getContext());
        picker.show();
    }

    private void showBitrateDialog() {
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mBitrateListener)
                .setOptions(Arrays.asList(SettingsHelper.getBitrateOptions(getContext())))
                .setSelected(SettingsHelper.getBitrate(getContext()))
                .setTitle(getString(R.string.durec_setting_bitrate))
                .build(getContext());
        picker.show();
    }

    private void showFramerateDialog() {
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mFramerateListener)
                .setOptions(Arrays.asList(SettingsHelper.getFramerateOptions(getContext())))
                .setSelected(SettingsHelper.getFramerate(getContext()))
                .setTitle(getString(R.string.durec_setting_framerate))
                .build(getContext());
        picker.show();
    }

    private void showStorageDialog(){
        // With no SD card path only the internal option and its description are added, so the
        // picker shows one entry and the descriptions stay aligned with the options.
        boolean hasSdCard = SdCardHelper.getSdCardPath(ScreenRecorderApplication.getAppContext()) != null;
        List<String> options = new ArrayList<>();
        String internalText = getLocationName(0);
        options.add(internalText);
        String sdcardText = null;
        if (hasSdCard) {
            sdcardText = getLocationName(1);
            options.add(sdcardText);
        }

        List<String[]> descriptions = new ArrayList<>();
        long internalStorage = StorageInfo.getInternalStorage();
        String[] internalDescription = new String[2];
        fillStorageInfo(internalStorage, internalDescription);
        descriptions.add(internalDescription);

        if (hasSdCard) {
            String[] sdCardDescription = new String[2];
            fillStorageInfo(StorageInfo.getSdCardStorage(), sdCardDescription);
            descriptions.add(sdCardDescription);
        }
        // The stored index is turned into a name because the picker preselects by text; a stale SD
        // index with no card present falls back through getLocationName to the internal name when
        // out of range.
        int saveLocation = PreferenceHelper.getSaveLocation();
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mStorageListener)
                .setOptions(options)
                .setDescriptions(descriptions)
                .setIcons(null)
                .setSelected(getLocationName(saveLocation))
                .setTitle(getString(R.string.durec_choose_sdcard_title))
                .build(getContext());
        picker.show();
    }

    private void showCountdownDialog() {
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback(mCountdownListener)
                .setOptions(Arrays.asList(getResources().getStringArray(R.array.durec_countdown)))
                .setSelected(SettingsHelper.getCountdown(getContext()))
                .setTitle(getString(R.string.durec_setting_countdown))
                .build(getContext());
        picker.show();
    }

    private void showFeedbackDialog() {
        FeedbackDialog dialog = new FeedbackDialog(getContext());
        dialog.setSource("settings");
        dialog.show();
    }

    private void openAboutPage() {
        Intent intent = new Intent();
        intent.setClass(getContext(), RecAboutActivity.class);
        startActivity(intent);
    }

    private DuSwitchButton mWatermarkSwitch;
    private ImageView mWaterMarkBG;

    /**
     * The switch and background image are kept in fields while the dialog is open so the broadcast
     * receiver can update them when the watermark is changed somewhere else.
     */
    private void showWatermarkDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.durec_water_mark_dialog, null);
        mWatermarkSwitch = view.findViewById(R.id.watermark_switch);
        mWaterMarkBG = view.findViewById(R.id.water_mark_gb);
        // Tapping anywhere on the row forwards a click to the switch, so the switch listener
        // handles both paths.
        view.findViewById(R.id.item_water_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mWatermarkSwitch) {
                    mWatermarkSwitch.performClick();
                }
            }
        });

        boolean enabled = PreferenceHelper.isWatermarkEnabled();
        mWatermarkSwitch.setChecked(enabled);
        mWaterMarkBG.setVisibility(enabled ? View.VISIBLE : View.GONE);

        mWatermarkSwitch.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton switchButton, boolean isChecked) {
                // Each change saves the new state, updates the preview and the row subtitle, logs
                // the event and sets the watermark-changed flag.
                PreferenceHelper.setWatermarkEnabled(isChecked);
                updateWatermarkState(isChecked);
                if (isChecked) {
                    reportSettingsEvent("watermark_open", "settings");
                } else {
                    reportSettingsEvent("watermark_close", "settings");
                }
                PreferenceHelper.setWatermarkChanged(true);
            }
        });

        ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(getActivity())
                .setTitle(R.string.durec_watermark)
                .setView(view).setCanceledOnTouchOutside(true).setCancelable(true)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the switch reference is cleared; updateWatermarkState checks the image for
                // null before using it.
                mWatermarkSwitch = null;
            }
        });
        dialog.show();
    }

    private void updateWatermarkState(boolean enabled) {
        if (null != mWaterMarkBG) {
            mWaterMarkBG.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        updateItemSubtitle(R.id.setting_item_watermark, SettingsHelper.getWatermarkSubtitle(getContext()));
    }

    private void showRecordModeDialog() {
        String recordModeStandard = getString(R.string.durec_setting_record_mode_standard);
        String recordModeBasic = getString(R.string.durec_setting_record_mode_basic);

        String[] recordModeList = {recordModeStandard,
                recordModeBasic
        };

        String desHigh = getString(R.string.durec_setting_record_mode_standard_subtitle);
        String desNormal = getString(R.string.durec_setting_record_mode_basic_subtitle);

        List<String[]> descriptions = new ArrayList<>(2);
        descriptions.add(new String[]{desHigh});
        descriptions.add(new String[]{desNormal});

        // Position 0 stores record mode 0 and also calls setStandardRecordMode, position 1 stores
        // mode 2; the subtitle is then recomputed through getRecordModeText.
        OptionPicker picker = new OptionPickerBuilder()
                .setCallback((v, position, option) -> {
                    if (position == 0) {
                        MediaConfig.setRecordMode(0);
                        PreferenceHelper.setStandardRecordMode();
                        reportSettingsEvent("record_mode_change", "stardard");
                    } else if (position == 1) {
                        MediaConfig.setRecordMode(2);
                        reportSettingsEvent("record_mode_change", "basic");
                    }
                    updateItemSubtitle(R.id.setting_item_recordmode, getRecordModeText());
                })
                .setOptions(Arrays.asList(recordModeList))
                .setDescriptions(descriptions)
                .setSelected(getRecordModeText())
                .setTitle(getString(R.string.durec_setting_record_mode))
                .build(getContext());
        picker.show();
    }

    private void showOrientationDialog() {

        String landscape = getString(R.string.landscape);
        String portrait = getString(R.string.portrait);
        String autoRotation = getString(R.string.durec_auto);
        // The list order is auto, landscape, portrait, and the callback below relies on that order
        // to pick the value.
        String[] orientationOption = {autoRotation, landscape, portrait};

        OptionPicker picker = new OptionPickerBuilder()
                .setCallback((v, position, option) -> {
                    if (position == 0) { // Auto
                        // Position 0 stores 100, 1 stores 102 and 2 stores 103 in MediaConfig;
                        // only landscape and portrait log an event, and the subtitle is re-read
                        // from SettingsHelper afterwards.
                        MediaConfig.setOrientation(100);
                    } else if (position == 1) { //Landscape
                        MediaConfig.setOrientation(102);
                        reportEvent("video_orientation_landscape", new Bundle());
                    } else if (position == 2) { //Portrait
                        MediaConfig.setOrientation(103);
                        reportEvent("video_orientation_portrait", new Bundle());
                    }
                    updateItemSubtitle(R.id.setting_item_record_orientation, SettingsHelper.getOrientationText(getContext()));
                })
                .setOptions(Arrays.asList(orientationOption))
                .setSelected(SettingsHelper.getOrientationText(getContext()))
                .setTitle(getString(R.string.durec_video_orientation))
                .build(getContext());
        picker.show();
    }

    /**
     * Logs under the shared "settings_details" category with the given action and value, which may
     * be null.
     */
    private static void reportSettingsEvent(String event, String value) {
        ErrorReporter.reportEvent("settings_details", event, value);
    }


    /**
     * Logs an event name on its own with a Bundle, outside the "settings_details" category.
     */
    private static void reportEvent(String event, Bundle bundle) {
        ErrorReporter.reportEvent(event, bundle);
    }

    private void restartHomeForLanguage(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        // CLEAR_TOP together with "key_tab" set to "settings" reopens HomeActivity on this tab;
        // sendQuitAll and the LANGUAGE_CHANGED broadcast then let other screens close or react so
        // they pick up the new language.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_tab", "settings");
        startActivity(intent);

        BaseQuitActivity.sendQuitAll(context);

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.privaria.aiii.screen.recorder.LANGUAGE_CHANGED"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerSettingsReceiver call in onCreateView; each new view registers
        // again, so this must run once per view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mSettingsReceiver);
    }

    private void registerSettingsReceiver() {
        // Lists every action handled in mSettingsReceiver; an action added there must also be
        // added here or it will never be delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.privaria.aiii.screen.recorder.action.MEDIA_MOUNT_STATE_CHANGED");
        filter.addAction("action_brush_enable_change");
        filter.addAction("action_gif_enable_change");
        filter.addAction("action_show_touch_enable_change");
        filter.addAction("action_watermark_enable_change");
        filter.addAction("com.privaria.aiii.screen.recorder.action.CAMERA_STATE_CHANGED");
        filter.addAction("com.privaria.aiii.screen.recorder.action.SHAKE_STOP_REC");
        filter.addAction("action_screenshot_enable_change");
        filter.addAction("action_youtube_login");
        filter.addAction("action_storage_permission_granted");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mSettingsReceiver, filter);
    }

    private BroadcastReceiver mSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is detached are dropped, since getString
            // and the adapter need an attached fragment.
            if (!SettingsFragment.this.isAdded()) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals("com.privaria.aiii.screen.recorder.action.MEDIA_MOUNT_STATE_CHANGED", action)) {
                // A mount change updates the storage figures and is passed on as
                // SAVE_LOCATION_CHANGED, the same action saveLocation sends.
                refreshSaveLocation();
                LocalBroadcastManager.getInstance(SettingsFragment.this.getContext()).sendBroadcast(new Intent("com.privaria.aiii.screen.recorder.action.SAVE_LOCATION_CHANGED"));
            } else if ("action_brush_enable_change".equals(action)) {
                boolean enabled = intent.getBooleanExtra("extra_brush_enable", false);
                refreshItemSwitch(R.id.setting_item_brush, enabled);
            } else if ("action_gif_enable_change".equals(action)) {
                boolean enabled = intent.getBooleanExtra("extra_gif_enable", false);
                refreshItemSwitch(R.id.setting_item_gifrec, enabled);
            } else if ("action_show_touch_enable_change".equals(action)) {
                boolean enabled = intent.getBooleanExtra("extra_show_touch_enable", false);
                refreshItemSwitch(R.id.setting_item_showtouch, enabled);
            } else if (TextUtils.equals(action, "com.privaria.aiii.screen.recorder.action.CAMERA_STATE_CHANGED")) {
                // "state_error" is treated like "state_closed", turning the switch off; any other
                // state value leaves the switch unchanged.
                String state = intent.getStringExtra("state");
                if (TextUtils.equals(state, "state_closed")) {
                    refreshItemSwitch(R.id.setting_item_camera, false);
                } else if (TextUtils.equals(state, "state_opened")) {
                    refreshItemSwitch(R.id.setting_item_camera, true);
                } else if (TextUtils.equals(state, "state_error")) {
                    refreshItemSwitch(R.id.setting_item_camera, false);
                }
            } else if ("action_watermark_enable_change".equals(action)) {
                boolean enabled = intent.getBooleanExtra("extra_watermark_enable", false);
                // The dialog switch is updated only while the watermark dialog is open; the row
                // subtitle and preview are always refreshed.
                if (null != mWatermarkSwitch) {
                    mWatermarkSwitch.setChecked(enabled);
                }
                updateWatermarkState(enabled);
            } else if ("action_screenshot_enable_change".equals(action)) {
                boolean enabled = intent.getBooleanExtra("extra_screenshot_enable", false);
                refreshItemSwitch(R.id.setting_item_screenshot, enabled);
            } else if ("com.privaria.aiii.screen.recorder.action.SHAKE_STOP_REC".equals(action)) {
                String subtitle = SettingsHelper.getShakeStopText(getContext());
                updateItemSubtitle(R.id.setting_item_shakestop, subtitle);
            } else if ("action_youtube_login".equals(action)) {
                boolean login = intent.getBooleanExtra("extra_youtube_login", false);
                Logger.i("SettingsFragment", "YouTube Login:" + login);

                // Login inserts the logout row after the share row and logout removes it; the
                // subtitle update covers the case where the row already existed and
                // toggleItemVisibility left it with an older account name.
                SettingItem youtubeItem = createYoutubeItem();
                toggleItemVisibility(youtubeItem, R.id.setting_item_ytb_logout, R.id.setting_item_share, login);
                if (login) {
                    updateItemSubtitle(R.id.setting_item_ytb_logout, PreferenceHelper.getYoutubeAccountName());
                }
            } else if (TextUtils.equals("action_storage_permission_granted", action)) {
                refreshSaveLocation();
            }
        }
    };

    private void logoutYoutube() {
        // Logs out the account, clears live state and sends "LIVE_LOGOUT"; the logout row itself
        // is removed later by the login broadcast or the next onResume.
        YoutubeAccountManager.getInstance(getContext()).logout();
        LiveManager.clearLive(getContext());
        Intent intent = new Intent("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void confirmYoutubeLogout() {
        // Shows nothing when no account is logged in; otherwise a confirm dialog is shown, and
        // only its positive button performs the logout.
        boolean loginYoutubeAccount = YoutubeAccountManager.getInstance(getContext()).isLoggedIn();
        if (!loginYoutubeAccount) {
            return;
        }

        AnalyticsEvents.reportLogoutPrompt();
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitle((String) null);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.durec_emoji_dialog, null);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_emoji_dialog_warn);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(R.string.durec_log_out_prompt);
        dialog.setCustomView(view);

        dialog.setPositiveButton(R.string.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsEvents.reportLogoutConfirm();
                logoutYoutube();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.durec_common_cancel, null);
        dialog.show();
    }

    @Override
    public String getPageName() {
        return "SettingsFragment";
    }

    private class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        /**
         * The inflater comes from getContext() when the adapter is built in initRecyclerView,
         * which runs inside onCreateView while the fragment is attached.
         */
        private LayoutInflater inflater = LayoutInflater.from(getContext());

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from each SettingItem, so a row's type decides which
            // holder createItemHolder builds for it.
            return mItems.get(position).viewType;
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final SettingViewHolder holder, int position) {
            bindItemHolder(holder, position);
        }

        // View types: 1 item, 2 version item, 3 card, 4 title
        public SettingViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Type 4 uses the base SettingViewHolder, and any type other than 1 to 4 throws
            // IllegalArgumentException when the row is first laid out.
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.durec_setting_item_layout, parent, false);
                return new SettingItemViewHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.durec_setting_item_version_layout, parent, false);
                return new VersionViewHolder(view);
            } else if (viewType == 3) {
                View view = inflater.inflate(R.layout.durec_setting_card_layout, parent, false);
                return new CardViewHolder(view);
            } else if (viewType == 4) {
                View view = inflater.inflate(R.layout.durec_setting_title_layout, parent, false);
                return new SettingViewHolder(view);
            }

            throw new IllegalArgumentException("Unknown type: " + viewType);
        }

        public void bindItemHolder(SettingViewHolder holder, int position) {
            // Binding goes straight to mItems, so the list must be changed only together with the
            // matching notify call.
            holder.bind(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
