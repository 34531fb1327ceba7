package com.privaria.aiii.screen.recorder.main.overlay;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * The permission to draw windows over other apps: whether the app has it, and the system page
 * that gives it.
 */
public class FloatPermissionManager {
    private static final FloatPermissionManager INSTANCE = new FloatPermissionManager();

    public static FloatPermissionManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void requestPermission(Context context, String source) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            ErrorReporter.reportEvent("float_permission", "request", source);
        } catch (ActivityNotFoundException ignored) {
            // No such page on this device.
        }
    }
}
