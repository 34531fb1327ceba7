package com.privaria.aiii.screen.recorder.main.scene.core;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class SceneManager {

    public static void init(Context context) {
    }
}
