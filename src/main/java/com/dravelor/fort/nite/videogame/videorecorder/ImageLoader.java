package com.dravelor.fort.nite.videogame.videorecorder;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide: image requests for a context.
 */
public class ImageLoader {

    /**
     * Glide ties these requests to the lifecycle of the context it is given.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
