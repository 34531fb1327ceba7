package com.privaria.aiii.screen.recorder.main.scene.tracking;

import android.content.Context;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Reports the app a video was shared to.
 */
public class SceneTracker {

    public static void track(Context context, String packageName) {
        // The context is not used.
        ErrorReporter.report("scene_details", "share_app", packageName);
    }
}
