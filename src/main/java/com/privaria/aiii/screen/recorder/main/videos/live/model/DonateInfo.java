package com.privaria.aiii.screen.recorder.main.videos.live.model;

/** A streamer's donation page, from the channel server. */
public class DonateInfo {
    /**
     * Null when the server gave none. LiveChannelInfo parcels only this field, and a null url
     * comes back as no DonateInfo at all.
     */
    public String url;
}
