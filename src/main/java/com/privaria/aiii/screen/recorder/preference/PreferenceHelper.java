/*
 * Wraps the "sp_preference" preferences as typed getters and setters, one key per setting, each
 * with its own default. Most boolean setters go through put(), and every write uses apply(), so a
 * new value is visible in memory at once while the disk write happens in the background. The
 * YouTube account name is the one value not read from this file: it comes from AccountRepository.
 */
package com.privaria.aiii.screen.recorder.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.account.LoginInfo;

/**
 * The app's settings and counters, kept in one SharedPreferences file.
 */
public class PreferenceHelper {

    /**
     * The file name shared by every key here; a different name would start from empty settings.
     */
    private static final String NAME = "sp_preference";

    /**
     * Fetched on each call; Android caches the object per file name.
     */
    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRateGuideEnabled() {
        // Enabled unless the key has been written false.
        return prefs().getBoolean("rate_guide_enabled", true);
    }

    public static int getRateShowCount() {
        // A counter that starts at 0; setRateShowCount stores whatever count it is given.
        return prefs().getInt("rate_show_count", 0);
    }

    public static void setRateShowCount(int count) {
        prefs().edit().putInt("rate_show_count", count).apply();
    }

    public static long getRateLastShowTime() {
        // 0 while the guide has never been recorded as shown.
        return prefs().getLong("rate_last_show_time", 0L);
    }

    public static void setRateLastShowTime(long time) {
        prefs().edit().putLong("rate_last_show_time", time).apply();
    }

    public static void setNotificationDismissed(boolean dismissed) {
        prefs().edit().putBoolean("noti_dismissed", dismissed).apply();
    }

    /** The local-videos guide has not run yet. */
    public static boolean isGuidePending() {
        // False while the key was never written.
        return prefs().getBoolean("guide_pending", false);
    }

    public static void setOverlayPermissionDenied(boolean denied) {
        prefs().edit().putBoolean("overlay_permission_denied", denied).apply();
    }

    public static boolean isFloatWindowEnabled() {
        // Enabled by default.
        return prefs().getBoolean("float_window_enabled", true);
    }

    public static void setFloatWindowEnabled(boolean enabled) {
        prefs().edit().putBoolean("float_window_enabled", enabled).apply();
    }

    public static boolean shouldShowPermissionPrompt() {
        // True until markPermissionPromptShown writes false; nothing in this class sets it back.
        return prefs().getBoolean("permission_prompt", true);
    }

    public static void markPermissionPromptShown() {
        prefs().edit().putBoolean("permission_prompt", false).apply();
    }

    /** Whether leaving the featured videos should still ask once. */
    public static boolean shouldShowFeedHint() {
        // True until setFeedHint(false) is called.
        return prefs().getBoolean("feed_hint", true);
    }

    public static void setFeedHint(boolean show) {
        prefs().edit().putBoolean("feed_hint", show).apply();
    }

    /** The address of the app's content server (the featured videos), ending in "/". */
    public static String getFeedServer() {
        // A stored address replaces the built-in default; setFeedServer keeps its value as given
        // and does not check the trailing "/".
        return prefs().getString("feed_server", "http://127.0.0.1:8090/");
    }

    public static void setFeedServer(String url) {
        prefs().edit().putString("feed_server", url).apply();
    }

    /**
     * Helper for the boolean setters below; each call applies its own edit.
     */
    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Stored inverted: true means no notification after a screenshot. */
    public static void setScreenshotNotNoti(boolean notNoti) {
        // Example: storing true turns notifications after screenshots off; the getter below
        // returns the same inverted value.
        put("screenshot_not_noti", notNoti);
    }

    public static boolean isScreenshotNotNoti() {
        // False by default, so notifications stay on.
        return prefs().getBoolean("screenshot_not_noti", false);
    }

    public static void setHideRecordWindow(boolean hide) {
        put("hide_record_window", hide);
    }

    public static boolean isHideRecordWindow() {
        return prefs().getBoolean("hide_record_window", false);
    }

    public static void setHideRecord(boolean hide) {
        put("hide_record", hide);
    }

    public static boolean isHideRecord() {
        return prefs().getBoolean("hide_record", false);
    }

    public static void setOnlyCloseFloat(boolean onlyClose) {
        put("only_close_float", onlyClose);
    }

    public static boolean isOnlyCloseFloat() {
        return prefs().getBoolean("only_close_float", false);
    }

    /** The floating window reads its settings when it is shown; nothing else is kept to refresh. */
    public static void refreshFloatSetting() {
    }

    public static void markNotiGuideShown() {
        // Only ever writes true; nothing in this class clears it.
        put("noti_guide_shown", true);
    }

    public static boolean isNotiGuideDone() {
        return prefs().getBoolean("noti_guide_shown", false);
    }

    public static boolean isUsageGuideDone() {
        return prefs().getBoolean("usage_guide_shown", false);
    }

    public static void markUsageGuideShown() {
        put("usage_guide_shown", true);
    }

    /** The name of the signed-in YouTube account, kept by the account repository. */
    public static String getYoutubeAccountName() {
        // Asks the repository for login entry 1; when it has none the name is null too.
        LoginInfo info = AccountRepository.getInstance(ScreenRecorderApplication.getAppContext()).getLoginInfo(1);
        return info == null ? null : info.getNickName();
    }

    /** 0 is internal storage, any other value the SD card. */
    public static int getSaveLocation() {
        // Defaults to 0, internal storage.
        return prefs().getInt("save_location", 0);
    }

    public static void setSaveLocation(int location) {
        prefs().edit().putInt("save_location", location).apply();
    }

    /** Keeps the language the user picked last. */
    public static void setLanguageChanged(String language) {
        // Stores the language text as given, replacing the previous one.
        prefs().edit().putString("language_changed", language).apply();
    }

    public static boolean isWatermarkEnabled() {
        // The watermark is on by default.
        return prefs().getBoolean("watermark", true);
    }

    public static void setWatermarkEnabled(boolean enabled) {
        put("watermark", enabled);
    }

    public static void setWatermarkChanged(boolean changed) {
        put("watermark_changed", changed);
    }

    /** Marks that the user chose the standard record mode. */
    public static void setStandardRecordMode() {
        // Always writes true; this class offers no way to write false.
        put("standard_record_mode", true);
    }

    public static boolean isShakeStopEnabled() {
        // Off by default, as is gif_record below.
        return prefs().getBoolean("shake_stop", false);
    }

    public static void setShakeStopEnabled(boolean enabled) {
        put("shake_stop", enabled);
    }

    public static boolean isGifRecordEnabled() {
        return prefs().getBoolean("gif_record", false);
    }

    public static void setGifRecordEnabled(boolean enabled) {
        put("gif_record", enabled);
    }
}
