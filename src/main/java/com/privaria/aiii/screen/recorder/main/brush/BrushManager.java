package com.privaria.aiii.screen.recorder.main.brush;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class BrushManager {

    public static void start(Context context) {
    }

    public static void stop(Context context) {
    }
}
