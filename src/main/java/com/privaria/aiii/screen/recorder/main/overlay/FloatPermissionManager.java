package com.privaria.aiii.screen.recorder.main.overlay;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.privaria.aiii.screen.recorder.main.recorder.permission.RequestDrawOverlayPermissionActivity;

/**
 * The permission to draw windows over other apps: whether the app has it, and the app's screen
 * that asks for it, told where the request came from.
 */
public class FloatPermissionManager {
    private static final FloatPermissionManager INSTANCE = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23.
        return Settings.canDrawOverlays(context);
    }

    public void requestPermission(Context context, String source) {
        Bundle bundle = new Bundle();
        // The request's source goes under "from".
        bundle.putString("from", source);
        RequestDrawOverlayPermissionActivity.start(context, bundle);
    }
}
