package com.privaria.aiii.screen.recorder.main.live.common.sync;

import android.os.Build;

/**
 * Whether this device can sync a live with the gaming-live app.
 */
public class LiveSyncSupport {

    public static boolean isSupported() {
        // True on Android 5.0 (API 21) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
