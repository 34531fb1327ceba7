/*
 * Builds the settings screen's rows and maps stored record settings to the texts of their pickers
 * and back. initItems fills the caller's list in display order, and the id map with the same rows,
 * through the Rows helper. It reads each current value from MediaConfig, PreferenceHelper, the
 * tool windows and this class's own preferences. The picker helpers turn fixed value tables into
 * option labels and turn a chosen index back into a stored value, so labels and setters must use
 * the same table. Countdown and show-touch are kept in a private preferences file, durec_settings.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.util.LanguageHelper;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.brush.BrushManager;
import com.privaria.aiii.screen.recorder.main.gif.GifRecordingState;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot.ScreenshotWindow;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live.FloatingLiveWindow;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingCheckItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingValueItem;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

import java.util.List;
import java.util.Locale;

/**
 * Builds the settings rows and maps the record settings to the texts of their pickers.
 */
public class SettingsHelper {

    /** What the rows report to the settings screen. */
    public interface Listener {
        /**
         * Called for a row tap when the row has no click listener of its own.
         */
        void onItemClick(int id);

        /**
         * Called after a switch row has flipped, with the new state.
         */
        void onItemToggle(int id, boolean checked);

        /** checkedBefore is the switch state before the tap; true blocks the change. */
        boolean shouldBlockToggle(int id, boolean checkedBefore);
    }

    /**
     * In the order the picker shows them. setResolution reads by the same index, so index 1 stores
     * 720.
     */
    private static final int[] RESOLUTIONS = {1080, 720, 480, 360, 240};
    /**
     * In megabits per second. The labels show these numbers as they are, and setBitrate multiplies
     * by 1000000, so index 0 stores 12000000.
     */
    private static final int[] BITRATES = {12, 8, 6, 4, 2, 1};
    /**
     * Frames per second in picker order, so index 3 stores 30.
     */
    private static final int[] FRAMERATES = {60, 50, 40, 30, 25, 24, 15};
    /**
     * Language codes in picker order. getLanguageOptions turns each into its own display name and
     * keeps this order.
     */
    private static final String[] LANGUAGES = {"en", "es", "pt", "fr", "de", "it", "ru", "tr", "ar", "hi", "id", "ja", "ko", "zh"};

    /**
     * Rows are added in display order under four section titles. Each value and switch row also
     * goes into map under its id so the screen can find it later. Values are read once here, so
     * the rows show the state at build time.
     */
    public static void initItems(Context context, List<SettingItem> items, SparseArray<SettingItem> map, Listener listener) {
        Rows rows = new Rows(context, items, map, listener);
        rows.title(R.string.durec_setting_title_video);
        rows.value(R.id.setting_item_resolution, R.string.durec_setting_resolution, getResolution());
        rows.value(R.id.setting_item_bitrate, R.string.durec_setting_bitrate, getBitrate(context));
        rows.value(R.id.setting_item_framerate, R.string.durec_setting_framerate, getFramerate(context));
        // Record mode 2 shows the basic text, and any other value shows standard.
        rows.value(R.id.setting_item_recordmode, R.string.durec_setting_record_mode, context.getString(MediaConfig.getRecordMode() == 2
                ? R.string.durec_setting_record_mode_basic : R.string.durec_setting_record_mode_standard));
        rows.value(R.id.setting_item_record_orientation, R.string.durec_video_orientation, getOrientationText(context));
        // Rows that only open another page pass no subtitle.
        rows.value(R.id.setting_item_videolocation, R.string.durec_setting_videolocation, null);
        rows.check(R.id.setting_item_audioon, R.string.durec_setting_audioon, isAudioEnabled());
        rows.check(R.id.setting_item_invertcolor, R.string.durec_setting_invertcolor, MediaConfig.isInvertColor());

        rows.title(R.string.durec_setting_title_record);
        rows.value(R.id.setting_item_countdown, R.string.durec_setting_countdown, getCountdown(context));
        rows.value(R.id.setting_item_watermark, R.string.durec_watermark, getWatermarkSubtitle(context));
        rows.value(R.id.setting_item_watermark_record, R.string.durec_setting_watermark_record, null);
        rows.value(R.id.setting_item_watermark_live, R.string.durec_setting_watermark_live, null);
        rows.value(R.id.setting_item_shakestop, R.string.durec_setting_shakestop, getShakeStopText(context));
        // Some switches show the negation of a stored hide or not-notify flag, so a switch shown
        // on means that stored flag is false.
        rows.check(R.id.setting_item_homerec, R.string.durec_setting_homerec, !PreferenceHelper.isHideRecordWindow());
        rows.check(R.id.setting_item_hidefloatwhenrec, R.string.durec_setting_hidefloatwhenrec, !PreferenceHelper.isHideRecord());
        rows.check(R.id.setting_item_onlyclosefloat, R.string.durec_setting_onlyclosefloat, PreferenceHelper.isOnlyCloseFloat());
        rows.check(R.id.setting_item_callerPauseRecording, R.string.durec_setting_callerPauseRecording, MediaConfig.isCallPauseRecording());
        rows.check(R.id.setting_item_srceenoffcontinue, R.string.durec_setting_srceenoffcontinue, MediaConfig.isScreenOffContinue());
        rows.check(R.id.setting_item_screenshotnotnoti, R.string.durec_setting_screenshotnotnoti, !PreferenceHelper.isScreenshotNotNoti());

        rows.title(R.string.durec_setting_title_tools);
        // The tool switches show whether each tool is active right now, not a stored preference.
        rows.check(R.id.setting_item_camera, R.string.durec_setting_camera, FloatingLiveWindow.getInstance(context).isShowing());
        rows.check(R.id.setting_item_screenshot, R.string.durec_setting_screenshot, ScreenshotWindow.isEnabled());
        rows.check(R.id.setting_item_gifrec, R.string.durec_setting_gifrec, GifRecordingState.isEnabled());
        rows.check(R.id.setting_item_brush, R.string.durec_setting_brush, BrushManager.isStarted());
        rows.check(R.id.setting_item_showtouch, R.string.durec_setting_showtouch, isShowTouch());

        rows.title(R.string.durec_setting_title_other);
        rows.value(R.id.setting_item_language, R.string.durec_setting_language, LanguageHelper.getLanguage());
        // Added through add directly, with no subtitle, and given viewType 3.
        rows.add(SettingItem.create(R.id.setting_item_youtubetunnel), R.string.durec_setting_youtubetunnel).viewType = 3;
        rows.value(R.id.setting_item_faq, R.string.durec_setting_faq, null);
        rows.value(R.id.setting_item_feedback, R.string.durec_setting_feedback, null);
        rows.value(R.id.setting_item_rateus, R.string.durec_setting_rateus, null);
        rows.value(R.id.setting_item_praisefacebook, R.string.durec_setting_praisefacebook, null);
        rows.value(R.id.setting_item_editshortcut, R.string.durec_setting_editshortcut, null);
        rows.value(R.id.setting_item_feedshortcut, R.string.durec_setting_feedshortcut, null);
        rows.value(R.id.setting_item_share, R.string.durec_setting_share, null);
        rows.value(R.id.setting_item_user_experience, R.string.durec_setting_user_experience, null);
        rows.value(R.id.setting_item_sysuicrash, R.string.durec_setting_sysuicrash, null);
        rows.value(R.id.setting_item_debug_entrance, R.string.durec_setting_debug_entrance, null);
        rows.value(R.id.setting_item_about, R.string.durec_setting_about, null);
        // The last row. The cast relies on SettingItem.create returning a SettingValueItem here.
        // The row gets viewType 2 and the version name as its hint, which is null when the lookup
        // failed.
        SettingValueItem version = (SettingValueItem) rows.add(SettingItem.create(R.id.setting_item_update), R.string.durec_setting_update);
        version.viewType = 2;
        version.hint = getVersionName(context);
    }

    /** Appends rows to the list and the map, each with the list's listener. */
    private static class Rows {
        private final Context context;
        private final List<SettingItem> items;
        private final SparseArray<SettingItem> map;
        private final Listener listener;

        Rows(Context context, List<SettingItem> items, SparseArray<SettingItem> map, Listener listener) {
            this.context = context;
            this.items = items;
            this.map = map;
            this.listener = listener;
        }

        /**
         * Section titles get viewType 4 and no listener or map entry, so they only display.
         */
        void title(int title) {
            SettingItem item = new SettingItem().setTitle(context.getString(title));
            item.viewType = 4;
            items.add(item);
        }

        void value(int id, int title, String subtitle) {
            add(SettingItem.create(id), title).setSubtitle(subtitle);
        }

        /**
         * The cast relies on createGuide returning a SettingCheckItem.
         */
        void check(int id, int title, boolean checked) {
            ((SettingCheckItem) add(SettingItem.createGuide(id), title)).isChecked = checked;
        }

        /**
         * Sets the title and the shared listener, appends the row to the list and records it in
         * the map by id. A repeated id replaces the earlier map entry, while both rows stay in the
         * list.
         */
        SettingItem add(SettingItem item, int title) {
            item.setTitle(context.getString(title)).listener = listener;
            items.add(item);
            map.put(item.id, item);
            return item;
        }
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Fetched on each call from the application context, so callers need no context of their own.
     */
    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("durec_settings", Context.MODE_PRIVATE);
    }

    public static String getYoutubeUrl() {
        return "https://www.youtube.com/";
    }

    public static void setAudioEnabled(boolean enabled) {
        MediaConfig.setAudioEnabled(enabled);
    }

    public static boolean isAudioEnabled() {
        return MediaConfig.isAudioEnabled();
    }

    public static void setShowTouch(boolean show) {
        prefs().edit().putBoolean("show_touch", show).apply();
    }

    public static boolean isShowTouch() {
        return prefs().getBoolean("show_touch", false);
    }

    public static String[] getResolutionOptions() {
        return options(RESOLUTIONS, "P");
    }

    /**
     * Appends the unit to each value in order, so RESOLUTIONS with P gives 1080P, 720P and so on.
     */
    private static String[] options(int[] values, String unit) {
        String[] options = new String[values.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = values[i] + unit;
        }
        return options;
    }

    public static String getResolution() {
        // Uses the same P suffix as the picker labels.
        return MediaConfig.getResolution() + "P";
    }

    public static void setResolution(int index) {
        // index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
        MediaConfig.setResolution(RESOLUTIONS[index]);
    }

    public static String[] getBitrateOptions(Context context) {
        return options(BITRATES, " Mbps");
    }

    public static String getBitrate(Context context) {
        // Integer division drops the fraction: 12000000 gives 12 Mbps, but 2500000 gives 2 Mbps.
        return MediaConfig.getBitrate() / 1000000 + " Mbps";
    }

    public static void setBitrate(int index) {
        // Converts megabits to bits per second, so index 2 stores 6000000.
        MediaConfig.setBitrate(BITRATES[index] * 1000000);
    }

    public static String[] getFramerateOptions(Context context) {
        return options(FRAMERATES, " FPS");
    }

    public static String getFramerate(Context context) {
        return MediaConfig.getFramerate() + " FPS";
    }

    public static void setFramerate(int index) {
        // index must be 0 to 6.
        MediaConfig.setFramerate(FRAMERATES[index]);
    }

    /** The countdown is kept as its index in durec_countdown, so it follows the language. */
    public static String getCountdown(Context context) {
        String[] options = context.getResources().getStringArray(R.array.durec_countdown);
        // With nothing stored, the first entry is used. A stored index past the end is clamped to
        // the last entry, so a stored 9 with five entries shows entry 4. setCountdown never stores
        // a negative index.
        return options[Math.min(prefs().getInt("countdown", 0), options.length - 1)];
    }

    public static void setCountdown(Context context, String value) {
        List<String> options = java.util.Arrays.asList(context.getResources().getStringArray(R.array.durec_countdown));
        // A value not found in the array gives indexOf -1, which is stored as 0, the first entry.
        prefs().edit().putInt("countdown", Math.max(0, options.indexOf(value))).apply();
    }

    /** Each language named in itself, the form LanguageHelper.getLanguage() returns. */
    public static String[] getLanguageOptions() {
        String[] options = new String[LANGUAGES.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = LanguageHelper.getDisplayName(new Locale(LANGUAGES[i]));
        }
        return options;
    }

    public static String getOrientationText(Context context) {
        int orientation = MediaConfig.getOrientation();
        // 102 shows landscape, 103 shows portrait, and any other value shows auto.
        return context.getString(orientation == 102 ? R.string.landscape : orientation == 103 ? R.string.portrait : R.string.durec_auto);
    }

    public static String getWatermarkSubtitle(Context context) {
        return context.getString(PreferenceHelper.isWatermarkEnabled() ? R.string.durec_on : R.string.durec_off);
    }

    public static String getShakeStopText(Context context) {
        return context.getString(PreferenceHelper.isShakeStopEnabled() ? R.string.durec_on : R.string.durec_off);
    }
}
