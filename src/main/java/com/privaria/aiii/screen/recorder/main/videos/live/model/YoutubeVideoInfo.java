package com.privaria.aiii.screen.recorder.main.videos.live.model;

/** A video as the YouTube API's videos.list tells of it. */
public class YoutubeVideoInfo {
    public String title;
    public String thumbnailUrl;
    public String channelId;
}
