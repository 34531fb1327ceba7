package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot;

import android.content.Context;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.ToolWindow;

/** The floating screenshot button. */
public class ScreenshotWindow {
    private static final ToolWindow WINDOW = new ToolWindow(R.layout.durec_screenshot_window,
            "action_screenshot_enable_change", "extra_screenshot_enable");

    public static void enable(Context context) {
        WINDOW.show(context);
    }

    public static void disable(Context context) {
        WINDOW.hide(context);
    }

    public static boolean isEnabled() {
        return WINDOW.isShowing();
    }
}
