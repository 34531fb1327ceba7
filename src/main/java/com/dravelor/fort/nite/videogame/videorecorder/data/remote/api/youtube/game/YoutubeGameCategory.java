package com.dravelor.fort.nite.videogame.videorecorder.data.remote.api.youtube.game;

/**
 * YouTube's game categories.
 */
public class YoutubeGameCategory {

    /** A game a live is about: its YouTube category id and its name. */
    public static class GameInfo {
        /**
         * Kept as a string, the form YouTube uses for category ids.
         */
        public String gameCategory;
        public String gameName;
    }
}
