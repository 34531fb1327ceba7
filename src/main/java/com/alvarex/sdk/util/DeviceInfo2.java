package com.alvarex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Install time and Android id of this app and device.
 */
public class DeviceInfo2 {

    /** PackageInfo.firstInstallTime, or -1 when the package is not found. */
    public static long getInstallTime(Context context) {
        try {
            // The install time is in milliseconds since the epoch.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Null when the setting is absent; callers must handle null.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
