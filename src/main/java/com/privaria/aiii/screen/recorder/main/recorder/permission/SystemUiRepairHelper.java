package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class SystemUiRepairHelper {

    public static void repair(Context context, boolean silent, boolean fromSettings) {
    }
}
