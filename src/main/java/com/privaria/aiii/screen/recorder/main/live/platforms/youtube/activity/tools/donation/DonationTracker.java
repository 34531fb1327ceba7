package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.donation;

/** Whether PayPal donations are limited for this user, as the server last said. */
public class DonationTracker {

    /**
     * Starts true, so no limited mark shows before the server answers. It is static, so it resets
     * when the process restarts.
     */
    private static boolean paypalAvailable = true;

    public static void setPaypalAvailable(boolean available) {
        paypalAvailable = available;
    }

    /** The limited mark shows while PayPal is not available. */
    public static boolean shouldShowLimitedMark() {
        return !paypalAvailable;
    }
}
