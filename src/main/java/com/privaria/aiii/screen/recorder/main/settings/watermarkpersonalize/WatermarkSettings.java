package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;
import com.privaria.aiii.screen.recorder.media.MediaConfig;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * The personal watermarks, one for recordings and one for live streams, and the shape of the
 * preview they are placed in: the recording's orientation, scaled into a box.
 */
public class WatermarkSettings {
    public static final String TYPE_RECORD = "record";
    public static final String TYPE_LIVE = "live";

    /** The settings screen shows a scaled preview box, never the whole screen. */
    public static boolean isFullSize() {
        return false;
    }

    public static boolean isLandscape() {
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
        params.text = prefs.getString(type + "_text", context.getString(R.string.app_name));
        params.textSize = prefs.getFloat(type + "_size", 14);
        params.textColor = prefs.getInt(type + "_color", Color.WHITE);
        params.xRatio = prefs.getFloat(type + "_x", 1);
        params.yRatio = prefs.getFloat(type + "_y", 0);
        params.widthRatio = prefs.getFloat(type + "_width", 0);
        params.heightRatio = prefs.getFloat(type + "_height", 0);
        return params;
    }

    public static void save(Context context, String type, WatermarkParams params) {
        prefs(context).edit().putString(type + "_text", params.text).putFloat(type + "_size", params.textSize)
                .putInt(type + "_color", params.textColor).putFloat(type + "_x", params.xRatio)
                .putFloat(type + "_y", params.yRatio).putFloat(type + "_width", params.widthRatio)
                .putFloat(type + "_height", params.heightRatio).apply();
    }
}
