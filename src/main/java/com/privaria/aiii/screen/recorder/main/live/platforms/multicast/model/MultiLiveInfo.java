/*
 * Stores which platforms a multicast live goes to as one bit mask, which is set and tested by
 * platform bit, plus one plain title field per platform.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model;

import com.privaria.aiii.screen.recorder.main.live.common.data.model.LiveInfo;

/**
 * A multicast live: the platforms it goes to (bit flags 1 YouTube, 2 Facebook, 4 Twitch) and each
 * platform's title.
 */
public class MultiLiveInfo extends LiveInfo {
    private int platforms;
    private String youtubeTitle;
    private String facebookTitle;
    private String twitchTitle;

    public boolean isPlatformEnabled(int platform) {
        // Example: mask 5 (YouTube and Twitch) gives true for 4 and false for 2. A value with
        // several bits is true if any of them is set.
        return (platforms & platform) != 0;
    }

    public void setPlatformEnabled(int platform, boolean enabled) {
        platforms = enabled ? platforms | platform : platforms & ~platform;
    }

    public String getYoutubeTitle() {
        return youtubeTitle;
    }

    public void setYoutubeTitle(String title) {
        youtubeTitle = title;
    }

    public String getFacebookTitle() {
        return facebookTitle;
    }

    public void setFacebookTitle(String title) {
        facebookTitle = title;
    }

    public String getTwitchTitle() {
        return twitchTitle;
    }

    public void setTwitchTitle(String title) {
        twitchTitle = title;
    }
}
