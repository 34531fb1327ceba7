package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.fort.nite.videogame.videorecorder.data.remote.api.youtube.game.YoutubeGameCategory.GameInfo;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The YouTube live's stored choices, such as the game it is about.
 */
public class YoutubeLiveManager {
    private static YoutubeLiveManager instance;

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * instances.
     */
    public static synchronized YoutubeLiveManager getInstance() {
        if (instance == null) {
            instance = new YoutubeLiveManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("youtube_live", Context.MODE_PRIVATE);
    }

    /** The chosen game, or null when none was chosen. */
    public GameInfo getGameInfo() {
        String category = prefs().getString("game_category", null);
        // No category means no game. With a category stored, the name may still be null.
        if (category == null) {
            return null;
        }
        GameInfo info = new GameInfo();
        info.gameCategory = category;
        info.gameName = prefs().getString("game_name", null);
        return info;
    }

    /** Days the donation leader board counts: 1 (this stream), 7, 30, or 0 (no limit). */
    public int getRankRange() {
        // Defaults to 1, this stream, until a range is set.
        return prefs().getInt("rank_range", 1);
    }

    /**
     * Any int is stored as is. A value other than 1, 7 or 30 shows the no-limit name in
     * RankFormatter.
     */
    public void setRankRange(int days) {
        prefs().edit().putInt("rank_range", days).apply();
    }

    /** Whether the YouTube API may be used (on unless the setting "available" turns it off). */
    public boolean isAvailable() {
        return prefs().getBoolean("available", true);
    }
}
