package com.privaria.aiii.screen.recorder.main.live.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Range;

import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The live donation tools' stored state: the bound PayPal account's data as the server last answered
 * it, the reward range (cents) and the screens' own switches.
 */
public class DonationConfig {

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("donation_config", Context.MODE_PRIVATE);
    }

    /** Set while YouTube access is being granted again, so the next failure counts as a retry. */
    public static boolean isYoutubeReauthPending() {
        return prefs().getBoolean("youtube_reauth_pending", false);
    }

    /**
     * Stored in preferences, so a pending re-grant survives a process restart.
     */
    public static void setYoutubeReauthPending(boolean pending) {
        prefs().edit().putBoolean("youtube_reauth_pending", pending).apply();
    }

    /**
     * SharedPreferences treats a null string as a removal, so a null account or URL makes the
     * getters return null afterwards.
     */
    public static void saveBindData(BindResponse.BindResponseData data) {
        prefs().edit().putString("paypal_account", data.paypalAccount).putString("reward_url", data.rewardUrl)
                .putLong("min_reward_cents", data.minRewardCents)
                .putBoolean("donation_enabled", data.isDonationEnabled()).apply();
    }

    public static String getPaypalAccount() {
        return prefs().getString("paypal_account", null);
    }

    public static String getRewardUrl() {
        return prefs().getString("reward_url", null);
    }

    /** The saved minimum reward, or the default when none is saved (0 counts as none). */
    public static long getMinRewardCents(long defaultCents) {
        long cents = prefs().getLong("min_reward_cents", 0);
        // A saved 0 or a negative value gives the default. For example, with a default of 100, a
        // saved 0 gives 100 and a saved 250 gives 250.
        return cents > 0 ? cents : defaultCents;
    }

    public static boolean isDonationEnabled() {
        return prefs().getBoolean("donation_enabled", false);
    }

    public static boolean isAttachToLiveDesc() {
        return prefs().getBoolean("attach_to_live_desc", false);
    }

    public static void setAttachToLiveDesc(boolean attach) {
        prefs().edit().putBoolean("attach_to_live_desc", attach).apply();
    }

    /** The last range the server gave, $1 to $50 before it has answered. */
    public static Range<Long> getRewardRange() {
        // Values are in cents: 100 and 5000 are $1 and $50. The Range constructor throws
        // IllegalArgumentException when min is greater than max.
        return new Range<>(prefs().getLong("reward_min", 100), prefs().getLong("reward_max", 5000));
    }

    /**
     * Both values are cents. min must not exceed max, or getRewardRange throws.
     */
    public static void setRewardRange(long min, long max) {
        prefs().edit().putLong("reward_min", min).putLong("reward_max", max).apply();
    }

    public static boolean isTopDonationEnabled() {
        // On by default.
        return prefs().getBoolean("top_donation_enabled", true);
    }

    public static void setTopDonationEnabled(boolean enabled) {
        prefs().edit().putBoolean("top_donation_enabled", enabled).apply();
    }
}
