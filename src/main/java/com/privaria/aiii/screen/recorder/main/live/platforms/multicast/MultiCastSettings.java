/*
 * Keeps the create-live screen's platform ticks and tip flags as booleans in the
 * multicast_settings preferences file, behind one shared instance. Each getter reads its key with
 * a default, and each setter writes through put.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The create-live screen's stored choices: the ticked platforms and whether its tips still show.
 * setNoteShown and setIndicatorShown take the new "should show" value.
 */
public class MultiCastSettings {
    private static MultiCastSettings instance;
    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("multicast_settings", Context.MODE_PRIVATE);
    }

    public static synchronized MultiCastSettings getInstance() {
        if (instance == null) {
            instance = new MultiCastSettings();
        }
        return instance;
    }

    private void put(String key, boolean value) {
        // apply saves in the background; reads made right after already see the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean isYoutubeChecked() {
        // YouTube starts ticked, while Facebook and Twitch start unticked until the user changes
        // them.
        return prefs().getBoolean("youtube_checked", true);
    }

    public void setYoutubeChecked(boolean checked) {
        put("youtube_checked", checked);
    }

    public boolean isFacebookChecked() {
        return prefs().getBoolean("facebook_checked", false);
    }

    public void setFacebookChecked(boolean checked) {
        put("facebook_checked", checked);
    }

    public boolean isTwitchChecked() {
        return prefs().getBoolean("twitch_checked", false);
    }

    public void setTwitchChecked(boolean checked) {
        put("twitch_checked", checked);
    }

    /**
     * True unless the key was stored as false; nothing in this class writes it.
     */
    public boolean isFacebookAvailable() {
        return prefs().getBoolean("facebook_available", true);
    }

    /**
     * Both tips show until their setter stores false.
     */
    public boolean shouldShowNote() {
        return prefs().getBoolean("show_note", true);
    }

    public void setNoteShown(boolean show) {
        put("show_note", show);
    }

    public boolean shouldShowIndicator() {
        return prefs().getBoolean("show_indicator", true);
    }

    public void setIndicatorShown(boolean show) {
        put("show_indicator", show);
    }
}
