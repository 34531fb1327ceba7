/*
 * A Glide bitmap transformation that shrinks the image, then runs two one-dimensional box-blur
 * passes over its packed ARGB pixels. The result is a new bitmap from the pool at the reduced
 * size. equals, hashCode and the disk cache key all depend on radius and sampling, so images
 * blurred with different settings are cached apart.
 */
package com.privaria.aiii.screen.recorder.main.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs an image: scales it down by the sampling factor, then averages each pixel with its
 * neighbours within the radius (a box blur, rows then columns).
 */
public class BlurTransform extends BitmapTransformation {

    private final int radius;
    private final int sampling;

    public BlurTransform(Context context, int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division with a floor of 1 keeps each side at least one pixel: 100x3 with
        // sampling 4 gives 25x1, because 3/4 is 0.
        int w = Math.max(1, toTransform.getWidth() / sampling);
        int h = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // The inner pass (step 1, stride w) walks each row. The outer pass (step w, stride 1)
        // walks each column of that output, so the blur covers both directions.
        pixels = blur(blur(pixels, w, h, 1, w), w, h, w, 1);
        // The result stays at the reduced w by h size; outWidth and outHeight are not applied.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages along one direction: step between neighbours, stride between lines. */
    private int[] blur(int[] in, int w, int h, int step, int stride) {
        int[] out = new int[in.length];
        int length = step == 1 ? w : h;
        int lines = step == 1 ? h : w;
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so edge pixels average fewer values: with
                // radius 2, pixel 0 averages pixels 0 to 2, so n is 3. Each pixel costs up to
                // 2*radius+1 reads.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    // The unsigned shift keeps alpha from sign-extending when it is 128 or more.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel; for example, red values 10, 11 and 11
                // average to 10.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransform && ((BlurTransform) o).radius == radius
                && ((BlurTransform) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + radius * 31 + sampling;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text carries both settings, separated by an underscore, so that radius 1 with
        // sampling 23 and radius 12 with sampling 3 give different keys.
        messageDigest.update((getClass().getName() + radius + "_" + sampling).getBytes(StandardCharsets.UTF_8));
    }
}
