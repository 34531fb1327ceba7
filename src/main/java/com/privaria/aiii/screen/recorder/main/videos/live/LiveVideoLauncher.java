package com.privaria.aiii.screen.recorder.main.videos.live;

import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/** Remembers the feed's videos by id, for the in-app player to launch them later. */
public class LiveVideoLauncher {
    private static final Map<String, LiveVideoInfo> videos = new LinkedHashMap<>();

    public static synchronized void register(LiveVideoInfo video) {
        // A second video with the same id replaces the first but keeps its original place in the
        // order.
        videos.put(video.id, video);
    }
}
