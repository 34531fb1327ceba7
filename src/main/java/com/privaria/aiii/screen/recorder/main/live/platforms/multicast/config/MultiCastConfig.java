/*
 * Bundles the state of one multicast live: the chosen platforms and titles in a MultiLiveInfo,
 * plus the Facebook and Twitch sessions that the controller calls to create broadcasts. Selection
 * is stored as bits of that MultiLiveInfo's mask.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config;

import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.live.FacebookLiveSession;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;
import com.privaria.aiii.screen.recorder.main.live.platforms.twitch.live.TwitchLiveSession;

/**
 * A multicast session's settings: the selected platforms (1 YouTube, 2 Facebook, 4 Twitch), their
 * titles and the per-platform sessions.
 */
public class MultiCastConfig {
    public final MultiLiveInfo liveInfo = new MultiLiveInfo();
    public final FacebookLiveSession facebookLive = new FacebookLiveSession();
    public final TwitchLiveSession twitchLive = new TwitchLiveSession();

    public void select(int platform) {
        // Example: select(1) then select(4) leaves the mask at 5, and isSelected(2) is then false.
        liveInfo.setPlatformEnabled(platform, true);
    }

    public void deselect(int platform) {
        liveInfo.setPlatformEnabled(platform, false);
    }

    public boolean isSelected(int platform) {
        return liveInfo.isPlatformEnabled(platform);
    }
}
