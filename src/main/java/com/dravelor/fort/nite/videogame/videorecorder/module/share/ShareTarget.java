package com.dravelor.fort.nite.videogame.videorecorder.module.share;

import android.graphics.drawable.Drawable;

/**
 * An app activity that a file can be shared to. Targets sort by their fixed order, then the most
 * recently used first.
 */
public class ShareTarget implements Comparable<ShareTarget> {
    public String packageName;
    public String activityName;
    public String label;
    public String appName;
    public Drawable icon;
    public long historyScore;
    public int order;

    @Override
    public int compareTo(ShareTarget other) {
        if (order != other.order) {
            return Integer.compare(order, other.order);
        }
        // The arguments are swapped so a higher (more recent) score sorts first. Targets never
        // used (0) go last within their order.
        return Long.compare(other.historyScore, historyScore);
    }
}
