package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view.WatermarkTextView;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * The personal watermarks, one for recordings and one for live streams, and the shape of the
 * preview they are placed in: the recording's orientation, scaled into a box. While a recording
 * runs, its watermark shows over the whole screen.
 */
public class WatermarkSettings {
    public static final String TYPE_RECORD = "record";
    public static final String TYPE_LIVE = "live";

    /**
     * Non-null only while the full-screen overlay is shown; isFullSize reads this.
     */
    private static View screen;

    /** The settings screen shows a scaled preview box; the recording's watermark shows over the whole screen. */
    public static boolean isFullSize() {
        return screen != null;
    }

    /** Shows the recording's watermark over the screen, at its place; touches pass through it. */
    public static void show(Context context) {
        // Always the recording's watermark; the live one is never shown here.
        WatermarkParams params = load(context, TYPE_RECORD);
        WatermarkTextView watermark = new WatermarkTextView(context, params, view -> { });
        watermark.setText(params.text);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(watermark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Full size from here on: the watermark is measured at its own size.
        screen = frame;
        watermark.measure(0, 0);
        // The ratio places the watermark in the room left beside it. For example, with a 1080 px
        // wide display, a 200 px watermark and xRatio 1, it moves 880 px to the right edge.
        watermark.setTranslationX(params.xRatio * (ScreenUtils.getDisplayWidth(context) - watermark.getMeasuredWidth()));
        watermark.setTranslationY(params.yRatio * (ScreenUtils.getDisplayHeight(context) - watermark.getMeasuredHeight()));
        // NOT_FOCUSABLE and NOT_TOUCHABLE let input reach the apps underneath.
        if (!ScreenUtils.addOverlay(context, screen, Gravity.TOP | Gravity.START, 0, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) {
            // If the overlay was not added, isFullSize goes back to false and hide does nothing.
            screen = null;
        }
    }

    public static void hide(Context context) {
        if (screen != null) {
            ScreenUtils.removeOverlay(context, screen);
            // Cleared after removal, so a second hide does nothing.
            screen = null;
        }
    }

    public static boolean isLandscape() {
        // The preview's shape follows this value.
        return MediaConfig.getOrientation() == 102;
    }

    public static boolean isSquare() {
        Context context = ScreenRecorderApplication.getAppContext();
        return ScreenUtils.getDisplayWidth(context) == ScreenUtils.getDisplayHeight(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("watermark", Context.MODE_PRIVATE);
    }

    /** The stored watermark of this type; the app's name in white at first. */
    public static WatermarkParams load(Context context, String type) {
        SharedPreferences prefs = prefs(context);
        WatermarkParams params = new WatermarkParams();
        // Keys carry the type as a prefix, such as "record_text" and "live_text", so the two
        // watermarks are stored apart.
        params.text = prefs.getString(type + "_text", context.getString(R.string.app_name));
        params.textSize = prefs.getFloat(type + "_size", 14);
        params.textColor = prefs.getInt(type + "_color", Color.WHITE);
        // Defaults x 1 and y 0 put a new watermark in the top right corner.
        params.xRatio = prefs.getFloat(type + "_x", 1);
        params.yRatio = prefs.getFloat(type + "_y", 0);
        params.widthRatio = prefs.getFloat(type + "_width", 0);
        params.heightRatio = prefs.getFloat(type + "_height", 0);
        return params;
    }

    public static void save(Context context, String type, WatermarkParams params) {
        // apply writes in the background, so a load right after this sees the new values in
        // memory.
        prefs(context).edit().putString(type + "_text", params.text).putFloat(type + "_size", params.textSize)
                .putInt(type + "_color", params.textColor).putFloat(type + "_x", params.xRatio)
                .putFloat(type + "_y", params.yRatio).putFloat(type + "_width", params.widthRatio)
                .putFloat(type + "_height", params.heightRatio).apply();
    }
}
