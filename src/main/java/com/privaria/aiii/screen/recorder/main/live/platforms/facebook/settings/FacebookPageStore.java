package com.privaria.aiii.screen.recorder.main.live.platforms.facebook.settings;

/**
 * The Facebook page picked for lives; null means the user's own timeline.
 */
public class FacebookPageStore {

    public static String getSelectedPage() {
        // Reads the "selected_page" key, which is not the "page" key that
        // FacebookLiveSettings.setPage writes.
        return FacebookLiveSettings.prefs().getString("selected_page", null);
    }
}
