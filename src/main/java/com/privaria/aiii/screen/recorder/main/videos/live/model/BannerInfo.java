package com.privaria.aiii.screen.recorder.main.videos.live.model;

/** A banner of the live feed: its image and what a click opens. */
public class BannerInfo {
    /**
     * The feed adapter tells banners from cards by this class alone, giving them view type 0.
     */
    public int id;
    public String imageUrl;
    public String clickAction;
}
