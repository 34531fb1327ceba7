package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.live;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * The floating live (camera) window over other apps. The camera is the device's: the window holds
 * a plain stand-in view where its preview would be.
 */
public class FloatingLiveWindow {
    /**
     * One per process, created on first use and kept for the process's life.
     */
    private static FloatingLiveWindow instance;

    private final Context context;
    private View view;

    private FloatingLiveWindow(Context context) {
        this.context = context;
    }

    public static synchronized FloatingLiveWindow getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton holds no activity alive.
            instance = new FloatingLiveWindow(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isShowing() {
        return view != null;
    }

    /**
     * Calling again while open adds no second overlay but still reports "state_opened". If the
     * overlay can't be added, the view stays null and "state_error" is sent.
     */
    public void show() {
        if (view == null) {
            view = ScreenUtils.addOverlay(context, R.layout.durec_live_window_layout);
        }
        notifyState(view != null ? "state_opened" : "state_error");
    }

    /**
     * Safe to call when already hidden: it still broadcasts "state_closed".
     */
    public void hide() {
        if (view != null) {
            ScreenUtils.removeOverlay(context, view);
            view = null;
        }
        notifyState("state_closed");
    }

    /** Tells the app the window's state: opened, closed, or error when it could not show. */
    private void notifyState(String state) {
        // A local broadcast, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.privaria.aiii.screen.recorder.action.CAMERA_STATE_CHANGED").putExtra("state", state));
    }
}
