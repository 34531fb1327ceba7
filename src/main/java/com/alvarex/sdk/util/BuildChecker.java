package com.alvarex.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Gate of the one-time install report: true when the app runs the build it was installed with
 * (never updated since), so the install can be told from an update.
 */
public class BuildChecker {

    public static boolean isBuildVersionCorrect(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal only until the first update; any failure, such as a missing package, counts as
            // not the install build.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }
}
