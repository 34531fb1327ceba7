/*
 * Thin static wrappers. report sends an event under record_details with no value and also logs it
 * under this class's tag, while reportException passes straight to ErrorReporter.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * Reports the steps of the draw-over-other-apps permission request.
 */
public class DrawOverlayReporter {
    private static final String TAG = "DrawOverlayReporter";

    public static void report(String event) {
        ErrorReporter.reportEvent("record_details", event, null);
        log(event);
    }

    public static void reportException(String msg, Exception e) {
        ErrorReporter.report(msg, e);
    }

    public static void log(String msg) {
        Logger.log(TAG, msg);
    }
}
