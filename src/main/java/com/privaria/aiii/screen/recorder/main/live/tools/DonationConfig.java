package com.privaria.aiii.screen.recorder.main.live.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The live donation tools' stored state.
 */
public class DonationConfig {

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("donation_config", Context.MODE_PRIVATE);
    }

    /** Set while YouTube access is being granted again, so the next failure counts as a retry. */
    public static boolean isYoutubeReauthPending() {
        return prefs().getBoolean("youtube_reauth_pending", false);
    }

    public static void setYoutubeReauthPending(boolean pending) {
        prefs().edit().putBoolean("youtube_reauth_pending", pending).apply();
    }
}
