package com.drateria.diii.dxbase;

import android.os.Build;

public class DeviceUtils {

    /**
     * The system's preferred HTTP proxy can be asked for only before Android 4.0 (ICS).
     */
    public static boolean isProxySupported() {
        // ICE_CREAM_SANDWICH is API 14, so only API 13 and lower return true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
