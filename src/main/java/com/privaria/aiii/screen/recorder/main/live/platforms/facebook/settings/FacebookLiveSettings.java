/*
 * Reads and writes the Facebook live privacy and page choices in the facebook_live preferences
 * file, through one shared instance.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.facebook.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * Who may watch a Facebook live, and the page it goes to.
 */
public class FacebookLiveSettings {
    private static FacebookLiveSettings instance;

    /**
     * Package-visible so that FacebookPageStore reads the same file; it is looked up again from
     * the app context on every call.
     */
    static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("facebook_live", Context.MODE_PRIVATE);
    }

    public static synchronized FacebookLiveSettings getInstance() {
        if (instance == null) {
            instance = new FacebookLiveSettings();
        }
        return instance;
    }

    public String getPrivacy() {
        // Returns EVERYONE until a privacy value has been saved.
        return prefs().getString("privacy", "EVERYONE");
    }

    public void setPrivacy(String privacy) {
        // apply writes to disk in the background, but the next read already sees the new value.
        prefs().edit().putString("privacy", privacy).apply();
    }

    public String getPage() {
        // Null when no page has been saved.
        return prefs().getString("page", null);
    }

    public void setPage(String pageId) {
        prefs().edit().putString("page", pageId).apply();
    }
}
