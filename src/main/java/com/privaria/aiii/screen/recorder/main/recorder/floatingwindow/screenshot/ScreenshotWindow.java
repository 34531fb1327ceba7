package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class ScreenshotWindow {

    public static void enable(Context context) {
    }

    public static void disable(Context context) {
    }
}
