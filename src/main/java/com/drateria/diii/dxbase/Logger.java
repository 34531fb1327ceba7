package com.drateria.diii.dxbase;

import android.util.Log;

/**
 * Debug logger of the notify SDK (also used as com.quanenix.sdk.dxbase.Logger).
 */
public class Logger {

    /**
     * All SDK logs share this tag. This class does not check DEBUG; its callers do.
     */
    private static final String TAG = "NotifySdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }
}
