/*
 * Shows and hides one static tool window holding the brush layout, shared by every caller across
 * screens. isStarted reflects whether that window is showing.
 */
package com.privaria.aiii.screen.recorder.main.brush;

import android.content.Context;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.ToolWindow;

/** The floating brush for drawing on the screen. */
public class BrushManager {
    /**
     * Created once, when the class loads, with the brush layout and the given action and extra
     * names.
     */
    private static final ToolWindow WINDOW = new ToolWindow(R.layout.durec_brush_window,
            "action_brush_enable_change", "extra_brush_enable");

    public static void start(Context context) {
        WINDOW.show(context);
    }

    public static void stop(Context context) {
        WINDOW.hide(context);
    }

    public static boolean isStarted() {
        return WINDOW.isShowing();
    }
}
