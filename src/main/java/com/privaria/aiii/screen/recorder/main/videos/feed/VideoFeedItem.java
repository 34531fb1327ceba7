/*
 * Describes one feed label and orders labels by ascending seq. compareTo casts its argument, so
 * comparing with anything other than a VideoFeedItem throws ClassCastException.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

public class VideoFeedItem implements Comparable {
    public int id;
    public String updateDate;
    public String createDate;
    public int seq;
    public String name;
    public int status;

    @Override
    public int compareTo(Object another) {
        VideoFeedItem item = (VideoFeedItem) another;
        return compareSeq(item);
    }

    @Override
    public String toString() {
        return "id:" + id + " name:" + name + " seq:" + seq + " status:" + status + " updateDate:" + updateDate + " createDate:" + createDate;
    }

    /**
     * Compares instead of subtracting, so large seq values cannot overflow; seq 3 against 5 gives
     * -1, and equal seqs give 0.
     */
    public int compareSeq(VideoFeedItem item) {
        if (seq == item.seq) {
            return 0;
        }
        return seq > item.seq ? 1 : -1;
    }
}
