/*
 * Caches one `SharedPreferences` file, opened from the application context on first use and shared
 * by every caller. It holds two flags: `uap`, set when the user agrees on the consent screen
 * (default false), and `uauep`, the data-sharing toggle (default true).
 */
package com.telnemex.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentPrefs {

    private static SharedPreferences prefs;

    /**
     * After the first call, the context passed in is ignored because the cached object is reused.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            synchronized (ConsentPrefs.class) {
                if (prefs == null) {
                    prefs = context.getApplicationContext().getSharedPreferences("consent_config", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void setAdPersonalized(Context context, boolean uap) {
        getPrefs(context).edit().putBoolean("uap", uap).apply();
    }

    public static boolean isAdPersonalized(Context context) {
        return getPrefs(context).getBoolean("uap", false);
    }

    public static void setDataSharingAllowed(Context context, boolean uauep) {
        getPrefs(context).edit().putBoolean("uauep", uauep).apply();
    }

    public static boolean isDataSharingAllowed(Context context) {
        return getPrefs(context).getBoolean("uauep", true);
    }
}
