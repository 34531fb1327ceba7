package com.privaria.aiii.screen.recorder.main.picture.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the media picker screen for a result: up to max count of the device's videos (media type
 * 0) or pictures, returned as PickedMedia under SELECTED_MEDIAS. The picker has no camera entry
 * and no preview; the switches for them stay off.
 */
public class MediaPicker {
    public static final String SELECTED_MEDIAS = "SELECTED_MEDIAS";

    private static final MediaPicker INSTANCE = new MediaPicker();

    /**
     * Defaults are one item and media type 0, videos. The instance is shared, so values set once
     * carry over to later starts.
     */
    private int maxCount = 1;
    private int mediaType;
    private String title;

    public static MediaPicker getInstance() {
        return INSTANCE;
    }

    /**
     * Accepted only so calls can be chained. The value is ignored.
     */
    public MediaPicker enableCamera(boolean enable) {
        return this;
    }

    public MediaPicker setPreview(boolean preview) {
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPicker setMediaType(int mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public MediaPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra("max_count", maxCount);
        intent.putExtra("media_type", mediaType);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }
}
