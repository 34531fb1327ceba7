/*
 * Static toast helpers. The alias methods all end in show(int) or show(String), which take the
 * application context from ScreenRecorderApplication. Every toast is LENGTH_SHORT except showLong.
 */
package com.privaria.aiii.screen.recorder.ui;

import android.content.Context;
import android.widget.Toast;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * Short toasts, from the app context unless one is given.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        // Only the given context's application context is used, so a toast does not hold on to a
        // short-lived context.
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(ScreenRecorderApplication.getAppContext(), resId);
    }

    public static void show(String text) {
        Toast.makeText(ScreenRecorderApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    /**
     * The only helper that uses LENGTH_LONG; it does not go through show.
     */
    public static void showLong(int resId) {
        Toast.makeText(ScreenRecorderApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(int resId) {
        show(resId);
    }
}
