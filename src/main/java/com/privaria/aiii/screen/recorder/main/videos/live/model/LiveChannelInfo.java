/*
 * Carries one channel's details between screens as a Parcelable. The private Parcel constructor
 * must read the fields in exactly the order that writeToParcel writes them. The three flags travel
 * as one boolean array, and the donation info as its url string alone. CREATOR rebuilds instances
 * through that constructor.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube channel (streamer): what the channel server and the YouTube API tell of it, and the
 * viewer's subscription state. userIdentity is 2xx for a broadcaster.
 */
public class LiveChannelInfo implements Parcelable {
    public String channelId;
    public String channelName;
    public String userName;
    public String gameName;
    public String avatarUrl;
    public String description;
    public long videoCount;
    public long subscriberCount;
    public int userIdentity;
    public String sourceTag;
    /**
     * Written with hideSubscribe and unavailable as one three-element array, in this order.
     */
    public boolean subscribed;
    public boolean hideSubscribe;
    public boolean unavailable;
    /**
     * Only its url crosses a parcel; the object is rebuilt on reading.
     */
    public DonateInfo donateInfo;

    public LiveChannelInfo() {
    }

    /**
     * Read order mirrors writeToParcel one for one; a new field must be added at the same place in
     * both, or every later field is read from the wrong bytes.
     */
    private LiveChannelInfo(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        userName = in.readString();
        gameName = in.readString();
        avatarUrl = in.readString();
        description = in.readString();
        videoCount = in.readLong();
        subscriberCount = in.readLong();
        userIdentity = in.readInt();
        sourceTag = in.readString();
        // The array must be sized to the three values written; readBooleanArray throws when the
        // lengths differ.
        boolean[] flags = new boolean[3];
        in.readBooleanArray(flags);
        subscribed = flags[0];
        hideSubscribe = flags[1];
        unavailable = flags[2];
        String donateUrl = in.readString();
        // A null url is written when donateInfo is null, so it comes back null; a DonateInfo whose
        // url was null also comes back as null, not as an empty object.
        if (donateUrl != null) {
            donateInfo = new DonateInfo();
            donateInfo.url = donateUrl;
        }
    }

    public String getSourceTag() {
        return sourceTag;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeString(userName);
        dest.writeString(gameName);
        dest.writeString(avatarUrl);
        dest.writeString(description);
        dest.writeLong(videoCount);
        dest.writeLong(subscriberCount);
        dest.writeInt(userIdentity);
        dest.writeString(sourceTag);
        // The array order sets flags[0], flags[1] and flags[2] in the constructor.
        dest.writeBooleanArray(new boolean[]{subscribed, hideSubscribe, unavailable});
        dest.writeString(donateInfo == null ? null : donateInfo.url);
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<LiveChannelInfo> CREATOR = new Creator<LiveChannelInfo>() {
        @Override
        public LiveChannelInfo createFromParcel(Parcel in) {
            return new LiveChannelInfo(in);
        }

        @Override
        public LiveChannelInfo[] newArray(int size) {
            return new LiveChannelInfo[size];
        }
    };
}
