package com.privaria.aiii.screen.recorder.main.live.platforms.youtube;

/** The YouTube API's Subscription resource: who subscribed (snippet.channelId) to which channel. */
public class YoutubeSubscription {
    public String id;
    /**
     * Filled by Gson from the API's JSON, so field names must match its keys.
     */
    public Snippet snippet;

    public static class Snippet {
        public String channelId;
        public ResourceId resourceId;
    }

    public static class ResourceId {
        public String kind;
        public String channelId;
    }
}
