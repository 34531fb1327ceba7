package com.privaria.aiii.screen.recorder.main.live.common.data;

/**
 * What the viewer-facing parts of a live session show, such as the comment window.
 */
public class LiveStatus {
    /**
     * Each new LiveStatus starts with the comment window open, so every session starts open.
     */
    private boolean commentOpen = true;

    public boolean isCommentOpen() {
        return commentOpen;
    }

    public void setCommentOpen(boolean open) {
        commentOpen = open;
    }
}
