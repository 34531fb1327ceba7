/*
 * Keeps one shared floating button window for the whole app behind static enable, disable and
 * query calls. A tap on the button starts the recorder service with the screenshot action.
 * Showing, hiding and the showing state all come from the ToolWindow, which is built once when the
 * class loads.
 */
package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.screenshot;

import android.content.Context;
import android.content.Intent;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.ToolWindow;

/** The floating screenshot button: a tap has the recorder service take a screenshot. */
public class ScreenshotWindow {
    /**
     * The two strings go to ToolWindow as they stand. The tap handler starts the service with the
     * tapped view's own context.
     */
    private static final ToolWindow WINDOW = new ToolWindow(R.layout.durec_screenshot_window,
            "action_screenshot_enable_change", "extra_screenshot_enable").onTap(v -> v.getContext().startService(
                    new Intent(v.getContext(), RecorderService.class).setAction(RecorderService.ACTION_SCREENSHOT)));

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
