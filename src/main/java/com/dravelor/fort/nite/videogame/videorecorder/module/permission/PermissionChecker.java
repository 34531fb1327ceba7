package com.dravelor.fort.nite.videogame.videorecorder.module.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether runtime permissions are granted.
 */
public class PermissionChecker {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermission(Context context, String... permissions) {
        // An empty list counts as granted. The check stops at the first permission that is
        // missing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
