/*
 * A shared singleton set up by chained setters, whose start reads whatever the last caller left.
 * Values from an earlier use persist, so a caller that skips a setter inherits the old value.
 */
package com.privaria.aiii.screen.recorder.main.picture.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the picked images. With a max count of 0 nothing more can be picked, so the first
 * selected image is opened in the viewer.
 */
public class ImagePicker {

    private static final ImagePicker INSTANCE = new ImagePicker();

    private ArrayList<String> selectedPaths = new ArrayList<>();
    private int maxCount;
    private String source;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public ImagePicker setSelectedPaths(ArrayList<String> paths) {
        this.selectedPaths = paths;
        return this;
    }

    public ImagePicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public ImagePicker setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * start does nothing unless maxCount is 0 and at least one path is selected.
     */
    public void start(Context context) {
        if (maxCount == 0 && !selectedPaths.isEmpty()) {
            // The authority is the package name plus .fileprovider, which has to match the app's
            // declared provider; FileProvider throws IllegalArgumentException for a file outside
            // its configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(selectedPaths.get(0)));
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
            intent.putExtra("from", source);
            // NEW_TASK lets a non-activity context start the viewer, and the read grant lets the
            // viewer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}
