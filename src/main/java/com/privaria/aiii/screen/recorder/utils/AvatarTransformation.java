/*
 * A Glide transformation that crops bitmaps to a circle. Glide's disk cache key, equals and
 * hashCode are all derived from the url, so two instances with the same url count as the same
 * transformation.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops an account's picture to a circle; the picture's address keys Glide's cache.
 */
public class AvatarTransformation extends BitmapTransformation {
    private final String url;

    public AvatarTransformation(String url) {
        this.url = url;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's circleCrop centres the bitmap, fills outWidth x outHeight and takes a bitmap
        // from the pool.
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The url is part of the key, so each url gets its own cached result.
        messageDigest.update(("avatar:" + url).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null url into "null", so two null urls are equal and no
        // NullPointerException is thrown.
        return o instanceof AvatarTransformation && String.valueOf(url).equals(String.valueOf(((AvatarTransformation) o).url));
    }

    @Override
    public int hashCode() {
        // Matches equals: equal urls give equal hashes, and a null url hashes the string
        // "avatar:null".
        return ("avatar:" + url).hashCode();
    }
}
