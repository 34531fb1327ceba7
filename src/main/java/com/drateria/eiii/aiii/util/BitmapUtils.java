package com.drateria.eiii.aiii.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {


    private static float sDensity;

    /**
     * Decodes twice: first only the bounds, then the pixels at a sample size that brings the
     * longer side near limitedPx, then compresses. Returns null on any exception.
     */
    public static Bitmap decodeSampledBitmap(final String imagePath, final int limitedPx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;

        try {
            int sampleSize = 0;
            // For a 2000x1000 image and limitedPx 800, w > h and w > 800, so sampleSize is
            // 2000/800 = 2.
            float wh = h / (float) w;
            float x = (float) limitedPx;
            float y = x * wh;
            // A square image takes the first branch, as a wide one.
            if (w >= h && w > x) {
                sampleSize = (int) (options.outWidth / x);
            } else if (w < h && h > y) {
                sampleSize = (int) (options.outHeight / y);
            } else {
                sampleSize = 1;
            }
            // Truncation can give 0, and a sample size below 1 is replaced with 1.
            if (sampleSize <= 0) {
                sampleSize = 1;
            }
            options.inSampleSize = sampleSize;
            Bitmap res = BitmapFactory.decodeFile(imagePath, options);
            return compressToLimit(res);
        } catch (Exception e) {
            // ignored
            return null;
        }
    }

    /**
     * Re-encodes as JPEG until the data is at most 100 KB, dropping quality by 10 each pass down to
     * 0 (kept even if larger), then decodes the result into a new bitmap.
     */
    public static Bitmap compressToLimit(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        Bitmap resultBitmap = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 初始质量参数100
        int quality = 100;
        // 第一次压缩，写入流
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // 如果大于100K则继续压缩
        while (bos.toByteArray().length / 1024 > 100 && quality >= 0) {
            bos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            // Quality drops after each encode, so every pass uses the previous step's value,
            // starting with 100 twice.
            quality -= 10;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        resultBitmap = BitmapFactory.decodeStream(bis, null, null);
        return resultBitmap;
    }


    public static int dpToPx(Context context, float dip) {
        if (context == null || dip <= 0) {
            return 0;
        }
        // The density is cached after the first call, fraction and all (1.5 stays 1.5).
        if (sDensity == 0) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            sDensity = metrics.density;
        }
        // Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 2 gives 20.
        return (int) (dip * sDensity + 0.5f);
    }
}
