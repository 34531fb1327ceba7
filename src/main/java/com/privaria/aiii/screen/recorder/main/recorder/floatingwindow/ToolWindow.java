package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * A floating tool window that the settings turn on and off. Each change is told by a local
 * broadcast whose extra says whether the window shows; it stays hidden without overlay permission.
 * A window with a tap listener hands it its taps.
 */
public class ToolWindow {
    private final int layoutId;
    private final String action;
    private final String extra;
    private View view;
    private View.OnClickListener onTap;

    public ToolWindow(int layoutId, String action, String extra) {
        this.layoutId = layoutId;
        this.action = action;
        this.extra = extra;
    }

    public ToolWindow onTap(View.OnClickListener onTap) {
        this.onTap = onTap;
        return this;
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show(Context context) {
        if (view == null) {
            // The application context keeps the overlay from holding an activity.
            view = ScreenUtils.addOverlay(context.getApplicationContext(), layoutId);
            // A listener set after the window shows is attached only when the window is added
            // again.
            if (view != null && onTap != null) {
                view.setOnClickListener(onTap);
            }
        }
        // Broadcast even when already showing; its extra is false if the overlay could not be
        // added.
        notifyState(context);
    }

    public void hide(Context context) {
        if (view != null) {
            ScreenUtils.removeOverlay(context.getApplicationContext(), view);
            view = null;
        }
        notifyState(context);
    }

    private void notifyState(Context context) {
        // Local, so only receivers in this process hear the change.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra(extra, view != null));
    }
}
