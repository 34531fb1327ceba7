/*
 * Draws a bitmap into a new ARGB_8888 bitmap of a given size, scaled to fit and clipped to a
 * rounded rectangle through a shader.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for notification icons.
 */
public class BitmapUtils {

    /** The source scaled to width x height with rounded corners; null for an empty source or size. */
    public static Bitmap createRoundedBitmap(Bitmap src, int width, int height, float radius) {
        if (src == null || width <= 0 || height <= 0 || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // After the scale below the source exactly covers the target, so CLAMP only matters at the
        // outermost pixels.
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, a 200x100
        // source drawn at 64x64 scales by 0.32 across and 0.64 down.
        matrix.setScale((float) width / src.getWidth(), (float) height / src.getHeight());
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // radius is in pixels. The new bitmap starts transparent, so the corners outside the
        // rounded rectangle stay transparent.
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }
}
