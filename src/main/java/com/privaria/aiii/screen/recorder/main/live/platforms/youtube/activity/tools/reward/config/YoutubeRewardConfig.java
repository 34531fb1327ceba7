/*
 * A process-wide instance that stores one flag, whether the donation list is enabled, in the
 * youtube_reward preferences; the flag reads false until it is set.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.reward.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/** YouTube live reward settings: whether the donation leader board shows. */
public class YoutubeRewardConfig {

    private static final YoutubeRewardConfig INSTANCE = new YoutubeRewardConfig();

    public static YoutubeRewardConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up from the application context on each call, so the instance
     * holds no state of its own.
     */
    private SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("youtube_reward", Context.MODE_PRIVATE);
    }

    public boolean isDonationListEnabled() {
        return prefs().getBoolean("donation_list_enabled", false);
    }

    public void setDonationListEnabled(boolean enabled) {
        prefs().edit().putBoolean("donation_list_enabled", enabled).apply();
    }
}
