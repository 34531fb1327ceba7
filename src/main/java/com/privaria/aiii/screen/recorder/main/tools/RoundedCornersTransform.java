/*
 * A Glide bitmap transformation that defers the drawing to Glide's roundedCorners. Its equality,
 * hash and disk cache key all derive from the radius alone, so Glide reuses cached results only
 * for the same radius.
 */
package com.privaria.aiii.screen.recorder.main.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds an image's corners by a radius in pixels.
 */
public class RoundedCornersTransform extends BitmapTransformation {

    private final int radius;

    public RoundedCornersTransform(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's helper takes its output bitmap from the pool. The requested outWidth and
        // outHeight are ignored, so the output keeps the input's size.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class name plus the radius makes a key distinct from other transformations and from
        // other radii.
        messageDigest.update((getClass().getName() + radius).getBytes(StandardCharsets.UTF_8));
    }
}
