package com.privaria.aiii.screen.recorder.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The app's settings and counters, kept in one SharedPreferences file.
 */
public class PreferenceHelper {

    private static final String NAME = "sp_preference";

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRateGuideEnabled() {
        return prefs().getBoolean("rate_guide_enabled", true);
    }

    public static int getRateShowCount() {
        return prefs().getInt("rate_show_count", 0);
    }

    public static void setRateShowCount(int count) {
        prefs().edit().putInt("rate_show_count", count).apply();
    }

    public static long getRateLastShowTime() {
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
        return prefs().getBoolean("guide_pending", false);
    }

    public static void setOverlayPermissionDenied(boolean denied) {
        prefs().edit().putBoolean("overlay_permission_denied", denied).apply();
    }

    public static boolean isFloatWindowEnabled() {
        return prefs().getBoolean("float_window_enabled", true);
    }

    public static void setFloatWindowEnabled(boolean enabled) {
        prefs().edit().putBoolean("float_window_enabled", enabled).apply();
    }

    public static boolean shouldShowPermissionPrompt() {
        return prefs().getBoolean("permission_prompt", true);
    }

    public static void markPermissionPromptShown() {
        prefs().edit().putBoolean("permission_prompt", false).apply();
    }

    /** Whether leaving the featured videos should still ask once. */
    public static boolean shouldShowFeedHint() {
        return prefs().getBoolean("feed_hint", true);
    }

    public static void setFeedHint(boolean show) {
        prefs().edit().putBoolean("feed_hint", show).apply();
    }

    /** The address of the app's content server (the featured videos), ending in "/". */
    public static String getFeedServer() {
        return prefs().getString("feed_server", "http://127.0.0.1:8090/");
    }

    public static void setFeedServer(String url) {
        prefs().edit().putString("feed_server", url).apply();
    }
}
