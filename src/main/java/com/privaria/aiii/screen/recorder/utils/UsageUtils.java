/*
 * Static helpers for the usage-access permission. isUsageSupported checks that a settings screen
 * exists, hasUsageAccess reads the app-op for this app, and requestUsageAccess opens that screen
 * for a fragment result.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * Usage-access permission: whether the device offers it, whether the app has it, and its settings
 * page.
 */
public class UsageUtils {

    /** Thrown when the usage-access settings page cannot be opened. */
    public static class UsageAccessException extends Exception {
        UsageAccessException(Throwable cause) {
            super(cause);
        }
    }

    public static boolean isUsageSupported(Context context) {
        // Supported means some activity answers the usage-access settings intent.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED,
        // including MODE_DEFAULT, counts as no access.
        return manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void requestUsageAccess(Fragment fragment, int requestCode) throws UsageAccessException {
        try {
            // The outcome comes back to the fragment's onActivityResult under requestCode;
            // checking hasUsageAccess there shows whether access was granted.
            fragment.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            // A missing settings screen becomes a checked exception, with the original kept as the
            // cause.
            throw new UsageAccessException(e);
        }
    }
}
