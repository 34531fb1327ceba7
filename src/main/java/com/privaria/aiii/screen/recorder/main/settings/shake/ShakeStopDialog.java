package com.privaria.aiii.screen.recorder.main.settings.shake;

import android.support.v4.app.Fragment;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class ShakeStopDialog {

    public void show(Fragment host) {
    }
}
