/*
 * Wraps the path of one picked media file so it can pass between Android components in a Parcel.
 * writeToParcel writes the path as a single string, and CREATOR reads it back in the same order.
 */
package com.privaria.aiii.screen.recorder.main.picture.picker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file picked in the media picker.
 */
public class PickedMedia implements Parcelable {
    private final String path;

    public PickedMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<PickedMedia> CREATOR = new Creator<PickedMedia>() {
        @Override
        public PickedMedia createFromParcel(Parcel in) {
            // Reads the one string that writeToParcel wrote, so a null path comes back as null.
            return new PickedMedia(in.readString());
        }

        @Override
        public PickedMedia[] newArray(int size) {
            return new PickedMedia[size];
        }
    };
}
