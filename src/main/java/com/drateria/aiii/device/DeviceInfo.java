/*
 * Joins Build fields with underscores into one-line strings, in the forms
 * MANUFACTURER_MODEL_HARDWARE and RELEASE_SDK (e.g. 13_33); neither method uses its Context.
 */
package com.drateria.aiii.device;

import android.content.Context;
import android.os.Build;

/**
 * Short device and system descriptions for reports.
 */
public class DeviceInfo {

    public static String getHardwareInfo(Context context) {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.HARDWARE;
    }

    public static String getSystemInfo(Context context) {
        return Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT;
    }
}
