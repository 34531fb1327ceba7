package com.privaria.aiii.screen.recorder.main.update;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class UpdateChecker {
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }

    /** True when an update was found and shown. */
    public boolean check(Context context, int source, boolean testServer) {
        return false;
    }
}
