/*
 * Parcelable form of a broadcast that nests its channel as a parcelable too. The parcel
 * constructor reads the fields in the order writeToParcel writes them. equals and hashCode use the
 * video id alone, so two infos with the same id but different titles or states count as one in
 * sets, maps and list lookups.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A live or recorded YouTube broadcast, as the channel server lists it and the route screen builds
 * it. Two infos are equal when their video ids are.
 */
public class LiveVideoInfo implements Parcelable {
    public int type;
    public int status;
    public String id;
    public boolean isLive;
    public String liveChatId;
    public String title;
    public String thumbnailUrl;
    public LiveChannelInfo channel;

    public LiveVideoInfo() {
    }

    private LiveVideoInfo(Parcel in) {
        type = in.readInt();
        status = in.readInt();
        id = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false; any non-zero value reads as
        // true.
        isLive = in.readInt() != 0;
        liveChatId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        // LiveChannelInfo's class loader is needed to find its CREATOR; a null channel is written
        // as null and read back as null.
        channel = in.readParcelable(LiveChannelInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(id);
        dest.writeInt(isLive ? 1 : 0);
        dest.writeString(liveChatId);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeParcelable(channel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two infos with no id compare equal.
        return o instanceof LiveVideoInfo && TextUtils.equals(id, ((LiveVideoInfo) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public static final Creator<LiveVideoInfo> CREATOR = new Creator<LiveVideoInfo>() {
        @Override
        public LiveVideoInfo createFromParcel(Parcel in) {
            return new LiveVideoInfo(in);
        }

        @Override
        public LiveVideoInfo[] newArray(int size) {
            return new LiveVideoInfo[size];
        }
    };
}
