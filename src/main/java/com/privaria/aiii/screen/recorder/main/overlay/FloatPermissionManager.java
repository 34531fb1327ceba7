package com.privaria.aiii.screen.recorder.main.overlay;

import android.content.Context;
import android.provider.Settings;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class FloatPermissionManager {
    private static final FloatPermissionManager INSTANCE = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void requestPermission(Context context, String source) {
    }
}
