package com.privaria.aiii.screen.recorder.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Writes system settings; keys the app may not write (such as the hidden show_touches) are
 * skipped.
 */
public class SystemSettings {

    public static void putInt(Context context, String key, int value) {
        try {
            // Failures such as missing WRITE_SETTINGS are swallowed, so the caller is never told
            // whether the write happened.
            Settings.System.putInt(context.getContentResolver(), key, value);
        } catch (SecurityException | IllegalArgumentException ignored) {
            // Not writable here.
        }
    }
}
