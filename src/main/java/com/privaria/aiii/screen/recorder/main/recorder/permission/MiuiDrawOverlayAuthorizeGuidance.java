package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * Guidance shown over MIUI's permission screen, which the app may not yet draw over: a long
 * toast that says which switch to turn on, until stop() or its end.
 */
public class MiuiDrawOverlayAuthorizeGuidance {
    /**
     * Toasts are made and cancelled on the main thread, so start() and stop() can be called from
     * any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void start(Context context) {
        MAIN.post(() -> {
            // At most one guidance toast is kept, so any earlier one is let go first.
            stop();
            toast = Toast.makeText(context, context.getString(R.string.durec_miui_draw_overlay_guide,
                    context.getString(R.string.app_name)), Toast.LENGTH_LONG);
            toast.show();
        });
    }

    public static void stop() {
        MAIN.post(() -> {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        });
    }
}
