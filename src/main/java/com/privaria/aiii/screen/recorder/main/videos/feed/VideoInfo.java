package com.privaria.aiii.screen.recorder.main.videos.feed;

/**
 * One published video: a YouTube link with its cover, texts and publisher. Videos with the same
 * id are the same video.
 */
public class VideoInfo {
    public int id;
    public String title;
    public String url;
    public String coverUrl;
    public String description;
    public UserInfo user;

    @Override
    public boolean equals(Object o) {
        // Only id counts, so two copies with different titles are still equal and collapse in
        // sets.
        return o instanceof VideoInfo && ((VideoInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
