package com.privaria.aiii.screen.recorder.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed-package helpers and app launching.
 */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 are enough, because only whether the package exists is needed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's label, or null when it is not installed. */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // The label may come from a resource, so toString() fixes it as plain text.
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts the app's launcher screen; nothing happens when it has none. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets a non-activity context, such as the application, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the url in the given app, or in any app that takes it when that one is missing. */
    public static void launchApp(Context context, String packageName, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The named app is tried on a copy, so the fallback intent below carries no package.
            context.startActivity(new Intent(intent).setPackage(packageName));
        } catch (ActivityNotFoundException e) {
            try {
                // The fallback lets any app that handles the url open it.
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
                // Nothing can open it.
            }
        }
    }
}
