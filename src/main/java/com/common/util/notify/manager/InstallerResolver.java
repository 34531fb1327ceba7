package com.common.util.notify.manager;

import android.content.Context;
import android.os.Build;

/**
 * The package that installed an app (e.g. the store), or null when unknown.
 */
public class InstallerResolver {

    public static String getInstallerPackageName(Context context, String packageName) {
        try {
            // From API 30 (R) the install source info is used; older versions use the older call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return context.getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName();
            }
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
            return null;
        }
    }
}
