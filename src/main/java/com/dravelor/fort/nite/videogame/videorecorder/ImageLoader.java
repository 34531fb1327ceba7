package com.dravelor.fort.nite.videogame.videorecorder;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading, through Glide.
 */
public class ImageLoader {

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
